/*
 * Holds an outcome code, a listener and an output path, and when run passes the path to the one
 * static handler of SaveVideoExportListener that the code selects.
 */
package com.garsaza.watermark.tools.addMark;

/**
 * Runs one of the export result handlers of {@link SaveVideoExportListener} on the UI thread.
 */
public final class AddMarkTaskDispatcher implements Runnable {
    private final int action;
    private final SaveVideoExportListener listener;
    private final String path;

    public AddMarkTaskDispatcher(SaveVideoExportListener listener, String path, int action) {
        this.action = action;
        this.listener = listener;
        this.path = path;
    }

    @Override
    public final void run() {
        // Code 0 selects cancel and 1 selects success. Every other value falls to the failure
        // handler, so an unexpected code is treated as a failure.
        switch (this.action) {
            case 0:
                SaveVideoExportListener.runCancel(this.listener, this.path);
                return;
            case 1:
                SaveVideoExportListener.runSuccess(this.listener, this.path);
                return;
            default:
                SaveVideoExportListener.runFail(this.listener, this.path);
                return;
        }
    }
}
