/*
 * Defers one of two MD5 display calls until the runnable runs, passing the stored target and path
 * to the static method that matches the type.
 */
package com.garsaza.watermark.tools.modifymd5;

public final class ModifyMD5Runnable implements Runnable {

    public final int type;

    public final Runnable target;

    public final String path;

    public ModifyMD5Runnable(Runnable runnable, String str, int i) {
        this.type = i;
        this.target = runnable;
        this.path = str;
    }

    @Override
    public final void run() {
        String path;
        Runnable target;
        int i = this.type;
        path = this.path;
        target = this.target;
        // type 0 reports the source MD5, any other type the target MD5
        switch (i) {
            case 0:
                SrcMd5Runnable.showSrcMd5((SrcMd5Runnable) target, path);
                return;
            default:
                DstMd5Runnable.showDstMd5((DstMd5Runnable) target, path);
                return;
        }
    }
}
