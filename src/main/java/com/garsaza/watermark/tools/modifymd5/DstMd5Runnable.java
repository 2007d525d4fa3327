package com.garsaza.watermark.tools.modifymd5;

/**
 * Worker that writes the copy with a new MD5 to savePath and hands that MD5 to the UI thread
 * through ModifyMD5Runnable type 1.
 */
final class DstMd5Runnable implements Runnable {
    private final ModifyMD5Activity activity;
    private final String videoPath;
    private final String savePath;

    DstMd5Runnable(ModifyMD5Activity activity, String videoPath, String savePath) {
        this.activity = activity;
        this.videoPath = videoPath;
        this.savePath = savePath;
    }

    @Override
    public void run() {
        String md5 = ChangeVideoMD5Utils.updateMD5(videoPath, savePath);
        activity.runOnUiThread(new ModifyMD5Runnable(this, md5, 1));
    }

    static void showDstMd5(DstMd5Runnable runnable, String md5) {
        runnable.activity.updateDstMd5(md5);
    }
}
