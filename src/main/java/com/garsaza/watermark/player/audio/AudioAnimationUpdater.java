/*
 * Forwards animation updates from a RendererAnimator to an AudioAnimationView, with the type
 * chosen at construction deciding which of the view's two angle handlers receives each update.
 */
package com.garsaza.watermark.player.audio;

import com.garsaza.watermark.utils.animation.RendererAnimator;

public final class AudioAnimationUpdater implements RendererAnimator.AnimatorUpdateListener {
    // Selects which animation update is forwarded to the view
    public final int type;

    public final AudioAnimationView view;

    public AudioAnimationUpdater(AudioAnimationView audioAnimationView, int i) {
        this.type = i;
        this.view = audioAnimationView;
    }

    @Override
    public final void onAnimationUpdate(RendererAnimator rendererAnimator) {
        // Type 0 drives the stop angle; any other value, not only 1, drives the playing angle.
        switch (this.type) {
            case 0:
                this.view.onStopAngleUpdate(rendererAnimator);
                break;
            default:
                this.view.onPlayingAngleUpdate(rendererAnimator);
                break;
        }
    }
}
