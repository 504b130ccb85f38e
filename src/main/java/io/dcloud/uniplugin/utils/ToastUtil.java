/*
 * Shows short messages through one shared Toast whose visible time is governed by a delayed cancel
 * posted to a static Handler. Each show removes any pending cancel and posts a new one, so a new
 * message restarts the countdown rather than queueing a second toast. A text method and a
 * custom-layout method both reuse the same toast instance.
 */
package io.dcloud.uniplugin.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.dcloud.uniplugin.R;

import java.util.Objects;

public class ToastUtil {

    public static Toast toast;
    /**
     * Created when the class loads, it is bound to the Looper of the thread that loads it.
     */
    public static Handler handler = new Handler();
    /**
     * Cancels whichever toast is current when the delay expires; the shows only post it after
     * toast has been assigned.
     */
    public static Runnable run = new Runnable() {
        @Override
        public void run() {
            toast.cancel();
        }
    };

    public static void showMessage(Context context, String msg) {
        try {
            handler.removeCallbacks(run);
            if (toast != null) {
                toast.setText(msg);
            } else {
                // The toast is hidden by the 3000 ms cancel posted below, not by the duration
                // passed here.
                toast = Toast.makeText(context, msg, 3000);
            }
            handler.postDelayed(run, 3000);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessageView(Context context, String msg) {
        try {
            handler.removeCallbacks(run);
            // Inflated fresh on each call and swapped into the shared toast, which is then centred
            // vertically.
            View view = LayoutInflater.from(context).inflate(R.layout.view_toast_normal, null);
            TextView tvText = view.findViewById(R.id.tvText);
            tvText.setText(msg);
            if (toast != null) {
                toast.setView(view);
            } else {
                toast = Toast.makeText(context, "", 3000);
                toast.setView(view);
            }
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            handler.postDelayed(run, 3000);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(Context context, String message, int duration) {
        try {
            handler.removeCallbacks(run);
            // 0 and 1 both become 3000 ms; any other value is used directly as the delay in ms, so
            // 5000 hides the toast after 5 s.
            if (duration == LENGTH_SHORT || duration == LENGTH_LONG) {
                duration = 3000;
            }
            if (toast != null) {
                toast.setText(message);
            } else {
                toast = Toast.makeText(context, message, duration);
            }
            handler.postDelayed(run, duration);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final int LENGTH_SHORT = 0;
    public static final int LENGTH_LONG = 1;


    /**
     * 显示一条吐司
     *
     * @param ctx      上下文
     * @param msg      需要显示的消息
     * @param duration 吐司时长 未使用，始终以长时间显示
     */

    public static void show(Context ctx, String msg, int duration) throws NullPointerException {
        // The duration argument is ignored; the toast is always created as a new long toast.
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Resolves the string resource, then goes through showMessage, so the delayed-cancel timing
     * applies.
     */
    public void show(Context ctx, int msgId, int duration) throws NullPointerException {
        Objects.requireNonNull(ctx, "The ctx is null!");
        String msg = ctx.getResources().getString(msgId);
        showMessage(ctx, msg, duration);
    }

}
