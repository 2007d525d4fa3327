package com.garsaza.watermark.tools.cropVideo;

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
        // The target must match the kind: 0 needs CropVideoActivity$1, 1 needs
        // CropVideoActivity2$1, and any other value needs CropVideoActivity. Otherwise the cast
        // throws ClassCastException.
        switch (i) {
            case 0:
                CropVideoActivity$1.a((CropVideoActivity$1) obj);
                return;
            case 1:
                CropVideoActivity2$1.a((CropVideoActivity2$1) obj);
                return;
            default:
                CropVideoActivity.z((CropVideoActivity) obj);
                return;
        }
    }
}
