package com.garsaza.watermark.utils.animation;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the animators that drive playback and small view animations. Listeners are called on
 * the thread the animator runs on.
 */
public abstract class Animator {

    public interface AnimatorListener {
        void onAnimationStart(Animator animation);

        /**
         * Called when the animator finishes, and also after onAnimationCancel when it is cancelled.
         */
        void onAnimationEnd(Animator animation);

        void onAnimationCancel(Animator animation);
    }

    /**
     * Listener whose callbacks do nothing; override the ones needed.
     */
    public static class simpleAnimatorListener implements AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }
    }

    protected final List<AnimatorListener> mListeners = new ArrayList<>();

    public void addListener(AnimatorListener listener) {
        mListeners.add(listener);
    }

    public abstract Animator setDuration(long duration);

    public abstract void start();

    public abstract void cancel();
}
