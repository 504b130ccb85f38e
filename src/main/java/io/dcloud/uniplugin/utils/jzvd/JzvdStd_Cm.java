/*
 * Adds a horizontal swipe-to-seek gesture on the picture. Both seeks and completion are routed to
 * a Handler set by the page, so this view never seeks the engine itself. Without a handler, swipes
 * and completion are dropped. Touches that stay within the touch slop fall through to the
 * container's own click handling.
 */
package io.dcloud.uniplugin.utils.jzvd;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 带手势的视频控件：在画面上横向滑动跳转进度，播放完成和跳转都交给页面的 Handler
 * （what 1 播放完成；what 2 跳转，obj 为目标位置毫秒数 Long）
 */
public class JzvdStd_Cm extends Jzvd_Cm {

    private Handler handler;
    private float downX;
    private boolean seeking;

    public JzvdStd_Cm(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement within this many pixels still counts as a tap.
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        textureViewContainer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        seeking = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once past the slop, the gesture stays a seek until the next down, even
                        // if the finger comes back.
                        seeking = seeking || Math.abs(event.getX() - downX) > touchSlop;
                        break;
                    case MotionEvent.ACTION_UP:
                        if (seeking) {
                            v.setPressed(false);
                            // A negative fraction, from a right-to-left swipe, seeks backwards.
                            seekBy((event.getX() - downX) / v.getWidth());
                        }
                        break;
                    default:
                        break;
                }
                // 滑动时不再当作点击
                return seeking;
            }
        });
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 按滑过的宽度比例跳转：滑过整个画面宽度即跳过整段时长
     */
    private void seekBy(float widthFraction) {
        if (mediaInterface == null || handler == null) {
            return;
        }
        long duration = mediaInterface.getDuration();
        long position = mediaInterface.getCurrentPosition() + (long) (widthFraction * duration);
        // Example: a 20000 ms video at 8000 ms with a half-width swipe gives 8000 + 10000 = 18000.
        // Results outside 0 to the duration are clamped to the nearer end, and the Long is what
        // the handler receives.
        handler.obtainMessage(2, Math.max(0, Math.min(duration, position))).sendToTarget();
    }

    @Override
    protected void onCompletion() {
        if (handler != null) {
            handler.sendEmptyMessage(1);
        }
    }
}
