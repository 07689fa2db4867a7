/*
 * Plays the animator inflated from the translation resource on the given view, attaching the
 * listener first when one is passed so it hears the start.
 */
package io.veltetia.Util;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import io.veltetia.R;

/**
 * AnimationUtil is a class containing helpers for the animations
 * used in the app.
 */
public final class AnimationUtil {

    public static void translationView(final Context cx, final View v, final Animator.AnimatorListener listener){
        // The cast assumes the resource's root element is a single object animator.
        ObjectAnimator textViewAnimator = (ObjectAnimator)AnimatorInflater.loadAnimator(cx, R.animator.translation);
        if (listener != null) {
            textViewAnimator.addListener(listener);
        }
        // The inflated animator has no target, so it is bound to the view before starting.
        textViewAnimator.setTarget(v);
        textViewAnimator.start();
    }
}
