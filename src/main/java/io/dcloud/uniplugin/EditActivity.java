/*
 * Shows one black text label across the full width; tapping it returns RESULT_OK to the caller
 * with a "from" extra holding this class's simple name, then closes the screen.
 */
package io.dcloud.uniplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class EditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        TextView textView = new TextView(this);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(30);
        textView.setText("点击我将返回 并携带参数返回");
        // The label is MATCH_PARENT wide but a fixed 300 pixels tall, not the whole screen.
        frameLayout.addView(textView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,300));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result must be set before finish() so the caller's onActivityResult receives
                // RESULT_OK and the extra.
                setResult(RESULT_OK, new Intent().putExtra("from", EditActivity.class.getSimpleName()));
                finish();
            }
        });

        setContentView(frameLayout);
    }
}
