/*
 * Runs a fade of the given length on a view and sets its final visibility at once, not when the
 * fade ends. Hidden means GONE, so the view also gives up its layout space.
 */
package io.dcloud.uniplugin.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * 渐显/渐隐动画
 */
public class AnimationUtils {

    public enum AnimationState {
        STATE_SHOW,
        STATE_HIDDEN
    }

    /**
     * 以 duration 毫秒渐显或渐隐 view，并设置对应的可见性
     */
    public static void showAndHiddenAnimation(View view, AnimationState state, long duration) {
        boolean show = state == AnimationState.STATE_SHOW;
        AlphaAnimation animation = new AlphaAnimation(show ? 0.0f : 1.0f, show ? 1.0f : 0.0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
