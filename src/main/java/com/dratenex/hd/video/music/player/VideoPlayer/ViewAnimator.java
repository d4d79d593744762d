/*
 * Collects ObjectAnimators in a list while chained calls name properties, then plays them all
 * together as one AnimatorSet when onEnd is called. with switches the target view, so one set can
 * move several views, and duration applies to the whole set. Each onEnd builds a new set from the
 * same list, so reset must run before a different animation is built on one instance.
 */
package com.dratenex.hd.video.music.player.VideoPlayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one animation of one or more views from chained calls and starts it with onEnd. A new
 * animation of a property stops an older one of the same view and property.
 */
public class ViewAnimator {

    public interface Setup {
        void configure(ViewAnimator animator);
    }

    public interface Listener {
        void onAnimationEnd();
    }

    public interface Callback extends Listener {
    }

    /**
     * Grows with every property call and is emptied only by reset.
     */
    private final List<Animator> animators = new ArrayList<>();
    private View view;
    /**
     * Milliseconds, applied to the whole set in onEnd and overriding any duration of the single
     * animators.
     */
    private long duration = 300;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    /**
     * Drops what has been built so far.
     */
    public ViewAnimator reset() {
        animators.clear();
        return this;
    }

    /**
     * One value animates from where the view is to it; two animate from the first to the second.
     */
    public ViewAnimator translationY(float... values) {
        return property(View.TRANSLATION_Y, values);
    }

    public ViewAnimator alpha(float value) {
        return property(View.ALPHA, value);
    }

    public ViewAnimator duration(long millis) {
        duration = millis;
        return this;
    }

    /**
     * Later calls act on this view, in the same animation.
     */
    public ViewAnimator with(View other) {
        view = other;
        return this;
    }

    public void configure(Setup setup) {
        // Lets callers apply a shared series of chained steps to this animator.
        setup.configure(this);
    }

    /**
     * Starts the animation; the listener is called when it ends or is stopped.
     */
    public void onEnd(final Listener listener) {
        AnimatorSet set = new AnimatorSet();
        // All collected animators start at the same moment and share one end, which is when the
        // listener runs.
        set.playTogether(animators);
        set.setDuration(duration);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                listener.onAnimationEnd();
            }
        });
        set.start();
    }

    private ViewAnimator property(Property<View, Float> property, float... values) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, values);
        // Auto-cancel matches on target and property, so animating another view after with leaves
        // the first view's running animators alone.
        animator.setAutoCancel(true);
        animators.add(animator);
        return this;
    }
}
