package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.renderer.export.IExportProgressListener;
import com.garsaza.watermark.renderer.video.videodrawable.VideoDrawable;

// Passes a value to the target handler chosen by kind.
public final class CropVideoValueDispatcher implements Runnable {
    public final int kind;
    public final Object target;
    public final Object value;

    public CropVideoValueDispatcher(int i, Object obj, Object obj2) {
        this.kind = i;
        this.target = obj;
        this.value = obj2;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Object obj = this.value;
        Object obj2 = this.target;
        // Kinds 0 to 2 need an export listener target (0 success, 1 cancel, 2 failure with the
        // String value as message). Any other kind needs the drawable's environment listener, or
        // the casts throw.
        switch (i) {
            case 0:
                ((IExportProgressListener) obj2).onSuccess(0);
                return;
            case 1:
                ((IExportProgressListener) obj2).onCancel();
                return;
            case 2:
                ((IExportProgressListener) obj2).onFail((String) obj);
                return;
            default:
                ((VideoDrawable.VideoDrawableListener) obj2).onEnvInitialized();
                return;
        }
    }
}
