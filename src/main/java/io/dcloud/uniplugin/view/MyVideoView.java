/*
 * A plain VideoView subclass that adds only the two-argument constructor, so it can be inflated
 * from layout XML.
 */
package io.dcloud.uniplugin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A-B 弹框里的静音预览视频
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
