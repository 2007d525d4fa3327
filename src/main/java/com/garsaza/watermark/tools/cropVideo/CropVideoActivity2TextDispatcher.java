package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.renderer.export.IExportProgressListener;

// Passes an export result to the listener: kind 0 a failure with the string as message, 1 a
// cancel, any other a success.
public final class CropVideoActivity2TextDispatcher implements Runnable {
    public final int kind;
    public final IExportProgressListener activity;
    public final String value;

    /**
     * The string comes before kind here, though the fields list kind first. The differing types
     * keep the two from being swapped by mistake.
     */
    public CropVideoActivity2TextDispatcher(IExportProgressListener cropVideoActivity25, String str, int i) {
        this.kind = i;
        this.activity = cropVideoActivity25;
        this.value = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.value;
        IExportProgressListener cropVideoActivity25 = this.activity;
        switch (i) {
            case 0:
                cropVideoActivity25.onFail(str);
                return;
            case 1:
                cropVideoActivity25.onCancel();
                return;
            default:
                cropVideoActivity25.onSuccess(0);
                return;
        }
    }
}
