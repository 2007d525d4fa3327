package com.garsaza.watermark.tools.cropVideo;

import com.garsaza.watermark.renderer.video.videodrawable.commondrawable.CommonDrawable;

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
        // Kinds 0 to 2 need a CropVideoActivity$6 target and a String value. Any other kind needs
        // CropVideoActivity$2 and a CommonDrawable, or the casts throw. A null value passes the
        // casts unchanged.
        switch (i) {
            case 0:
                CropVideoActivity$6.c((CropVideoActivity$6) obj2, (String) obj);
                return;
            case 1:
                CropVideoActivity$6.a((CropVideoActivity$6) obj2, (String) obj);
                return;
            case 2:
                CropVideoActivity$6.d((CropVideoActivity$6) obj2, (String) obj);
                return;
            default:
                CropVideoActivity$2.a((CropVideoActivity$2) obj2, (CommonDrawable) obj);
                return;
        }
    }
}
