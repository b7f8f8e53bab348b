/*
 * Turns an Animator's end callback into a single abstract onAnimationFinish that fires at most
 * once per listener instance. The other callbacks inherit the adapter's empty versions.
 */
package com.altero.pugpigbolt.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with a single callback, onAnimationFinish(), called once, the first time the
 * animation ends (a cancelled animation ends too). A view's ViewPropertyAnimator keeps its
 * listener for later animations, and those do not call it again.
 */
public abstract class AnimatorListener extends AnimatorListenerAdapter {
    /**
     * Set on the first end and never reset, so reusing an instance for a second animation never
     * calls onAnimationFinish again.
     */
    private boolean finished = false;

    public abstract void onAnimationFinish();

    @Override
    public void onAnimationEnd(Animator animation) {
        // An animator calls onAnimationEnd after onAnimationCancel, so a cancel followed by a
        // later end still gives only one finish.
        if (!finished) {
            finished = true;
            onAnimationFinish();
        }
    }
}
