package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.renderer.export.IExportProgressListener;

// Delivers an export progress value to the listener chosen by kind.
public final class ExportProgressDispatcher implements Runnable {
    public final int kind;
    public final IExportProgressListener listener;
    public final int progress;

    /**
     * The arguments come as listener, progress, kind. Swapping the two ints still compiles but
     * routes by the progress value.
     */
    public ExportProgressDispatcher(IExportProgressListener iExportProgressListener, int i, int i2) {
        this.kind = i2;
        this.listener = iExportProgressListener;
        this.progress = i;
    }

    @Override
    public final void run() {
        int i = this.kind;
        int i2 = this.progress;
        IExportProgressListener iExportProgressListener = this.listener;
        switch (i) {
            case 0:
                iExportProgressListener.onProgress(i2);
                return;
            default:
                iExportProgressListener.onProgress(i2);
                return;
        }
    }
}
