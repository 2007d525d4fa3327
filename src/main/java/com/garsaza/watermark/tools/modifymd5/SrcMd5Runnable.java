package com.garsaza.watermark.tools.modifymd5;

/**
 * Worker that computes the chosen video's MD5 and hands it to the UI thread through
 * ModifyMD5Runnable type 0.
 */
final class SrcMd5Runnable implements Runnable {
    private final ModifyMD5Activity activity;
    private final String videoPath;

    SrcMd5Runnable(ModifyMD5Activity activity, String videoPath) {
        this.activity = activity;
        this.videoPath = videoPath;
    }

    @Override
    public void run() {
        String fileMD5 = ChangeVideoMD5Utils.getFileMD5(videoPath);
        activity.runOnUiThread(new ModifyMD5Runnable(this, fileMD5, 0));
    }

    static void showSrcMd5(SrcMd5Runnable runnable, String md5) {
        runnable.activity.updateSrcMd5(md5);
    }
}
