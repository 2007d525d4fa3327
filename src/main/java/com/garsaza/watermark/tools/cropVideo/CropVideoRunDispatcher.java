package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.system.EXMediaPlayer;
import com.garsaza.watermark.tools.cropVideo.player.SurfaceMediaPlayer;

// Runs the task chosen by kind on the given target.
public final class CropVideoRunDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public CropVideoRunDispatcher(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        // The target must match the kind: 0 needs CropVideoActivity's play listener, 1 needs
        // CropVideoActivity2's, and any other value needs CropVideoActivity. Otherwise the cast
        // throws ClassCastException.
        switch (i) {
            case 0:
                ((SurfaceMediaPlayer.PlayListener) obj).onPrepared();
                return;
            case 1:
                ((EXMediaPlayer.PlayListener) obj).onPrepared();
                return;
            default:
                ((CropVideoActivity) obj).selectDefaultCropRatio();
                return;
        }
    }
}
