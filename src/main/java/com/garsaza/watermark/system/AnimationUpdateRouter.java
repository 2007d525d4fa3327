/*
 * Forwards each RendererAnimator update to a static handler on one of three player classes, picked
 * by the integer kind given at construction, so one listener class can serve audio, media and
 * video players.
 */
package com.garsaza.watermark.system;

import com.garsaza.watermark.tools.video.EXVideoPlayer;
import com.garsaza.watermark.utils.animation.RendererAnimator;

public final class AnimationUpdateRouter implements RendererAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public AnimationUpdateRouter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(RendererAnimator animation) {
        // Any kind other than 0 or 1 goes to the video player, so target must match the class its
        // kind selects, or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                EXAudioPlayer.onAnimatorUpdate((EXAudioPlayer) target, animation);
                return;
            case 1:
                EXMediaPlayer.updateProgress((EXMediaPlayer) target, animation);
                return;
            default:
                EXVideoPlayer.applyAnimatorValue((EXVideoPlayer) target, animation);
                return;
        }
    }
}
