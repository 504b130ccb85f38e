/*
 * Builds its content in code: a centred vertical stack with a spinner above white text, on black
 * at alpha 200 of 255. setMsg can change the text before or while the dialog shows.
 */
package io.dcloud.uniplugin.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中弹框：转圈与提示文字
 */
public class NetworkRequestDialog extends Dialog {

    private final TextView tvMsg;

    public NetworkRequestDialog(Context context, int themeResId) {
        super(context, themeResId);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, not scaled by screen density.
        layout.setPadding(40, 40, 40, 40);
        layout.setBackgroundColor(Color.argb(200, 0, 0, 0));
        layout.addView(new ProgressBar(context));
        tvMsg = new TextView(context);
        tvMsg.setTextColor(Color.WHITE);
        layout.addView(tvMsg);
        setContentView(layout);
    }

    public void setMsg(String msg) {
        tvMsg.setText(msg);
    }
}
