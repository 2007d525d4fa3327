package com.garsaza.watermark.tools.cropVideo;

// Passes a string to the CropVideoActivity2$5 handler chosen by kind.
public final class CropVideoActivity2TextDispatcher implements Runnable {
    public final int kind;
    public final CropVideoActivity2$5 activity;
    public final String value;

    /**
     * The string comes before kind here, though the fields list kind first. The differing types
     * keep the two from being swapped by mistake.
     */
    public CropVideoActivity2TextDispatcher(CropVideoActivity2$5 cropVideoActivity25, String str, int i) {
        this.kind = i;
        this.activity = cropVideoActivity25;
        this.value = str;
    }

    @Override
    public final void run() {
        int i = this.kind;
        String str = this.value;
        CropVideoActivity2$5 cropVideoActivity25 = this.activity;
        // Any kind other than 0 or 1 reaches c.
        switch (i) {
            case 0:
                CropVideoActivity2$5.d(cropVideoActivity25, str);
                return;
            case 1:
                CropVideoActivity2$5.b(cropVideoActivity25, str);
                return;
            default:
                CropVideoActivity2$5.c(cropVideoActivity25, str);
                return;
        }
    }
}
