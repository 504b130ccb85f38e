/*
 * Builds vertical slide animations, each a new 300 ms TranslateAnimation measured in the view's
 * own height. They neither change visibility nor keep their end position, so callers set the
 * view's visibility themselves.
 */
package io.dcloud.uniplugin.utils;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 控制栏的滑入滑出动画
 */
public class AnimationUtil {
    /**
     * Shared by all four slides, in milliseconds.
     */
    private static final long DURATION = 300;

    /**
     * 从当前位置滑出到底部
     */
    public static TranslateAnimation moveToViewBottom() {
        return slideY(0.0f, 1.0f);
    }

    /**
     * 从底部滑入到当前位置
     */
    public static TranslateAnimation moveToViewLocation() {
        return slideY(1.0f, 0.0f);
    }

    /**
     * 从顶部滑入
     */
    public static TranslateAnimation topStart() {
        return slideY(-1.0f, 0.0f);
    }

    /**
     * 滑出到顶部
     */
    public static TranslateAnimation topEnd() {
        return slideY(0.0f, -1.0f);
    }

    private static TranslateAnimation slideY(float fromY, float toY) {
        // Y values are fractions of the view's own height: 1.0 is one full height down, -1.0 one
        // full height up. X stays put.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
