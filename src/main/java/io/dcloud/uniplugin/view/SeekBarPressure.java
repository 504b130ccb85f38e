/*
 * A custom View that draws a grey track, an orange span between two thumbs, an orange low thumb
 * and a blue high thumb. Values are doubles in 0–100, mapped to x by toX, with one thumb radius
 * left free at each end. A touch grabs the nearer thumb and drags it, never past the other one.
 * Each move and release of a drag redraws and reports both values, their truncated ints and their
 * x positions. The setters clamp but do not call the listener.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 双滑块区间进度条：两端取值为 0–100 的百分比，拖动滑块时回调
 */
public class SeekBarPressure extends View {

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
                               int progressLowInt, int progressHighInt, double lowX, double highX);
    }

    private static final double MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    /**
     * Dragging keeps progressLow ≤ progressHigh. The setters only clamp, so a caller setting both
     * must keep that order itself.
     */
    private double progressLow = 0, progressHigh = MAX;
    /**
     * 0 none, 1 the low thumb, 2 the high thumb
     */
    private int dragging = 0;
    private OnSeekBarChangeListener listener;

    public SeekBarPressure(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 dp in pixels. It sets both the thumb size and the margin at each end of the track.
        thumbRadius = 12 * getResources().getDisplayMetrics().density;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setProgressLow(double progressLow) {
        this.progressLow = clamp(progressLow);
        invalidate();
    }

    public void setProgressHigh(double progressHigh) {
        this.progressHigh = clamp(progressHigh);
        invalidate();
    }

    private double clamp(double progress) {
        return Math.max(0, Math.min(MAX, progress));
    }

    private float trackWidth() {
        // The distance thumb centres can travel. It is zero or negative before layout.
        return getWidth() - 2 * thumbRadius;
    }

    private float toX(double progress) {
        // Example: a 224 px wide view with a 12 px radius has a 200 px track, so progress 50 sits
        // at 12 + 100 = 112.
        return (float) (thumbRadius + trackWidth() * progress / MAX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height wraps the thumb diameter plus vertical padding; width is whatever the parent
        // allows.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float lowX = toX(progressLow), highX = toX(progressHigh);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(Color.rgb(0xFF, 0x98, 0x00));
        canvas.drawLine(lowX, y, highX, y, paint);
        canvas.drawCircle(lowX, y, thumbRadius, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawCircle(highX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before layout there is no track to map touches onto, so they are left unhandled.
        if (trackWidth() <= 0) {
            return false;
        }
        // The inverse of toX, clamped. With the 200 px track above, x = 112 gives 50, and any x
        // past the right end gives 100.
        double progress = clamp((event.getX() - thumbRadius) / trackWidth() * MAX);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Ties go to the low thumb. When both sit at one spot, only the low thumb can be
                // grabbed, and it can then move only downwards.
                dragging = Math.abs(event.getX() - toX(progressLow)) <= Math.abs(event.getX() - toX(progressHigh)) ? 1 : 2;
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (dragging == 0) {
                    break;
                } else if (dragging == 1) {
                    // Stops at the high thumb instead of swapping roles with it.
                    progressLow = Math.min(progress, progressHigh);
                } else {
                    // Stops at the low thumb instead of swapping roles with it.
                    progressHigh = Math.max(progress, progressLow);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The drag ends only after the up position is applied, so the release is still
                    // reported.
                    dragging = 0;
                }
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, progressLow, progressHigh, (int) progressLow,
                            (int) progressHigh, toX(progressLow), toX(progressHigh));
                }
                break;
            default:
                break;
        }
        return true;
    }
}
