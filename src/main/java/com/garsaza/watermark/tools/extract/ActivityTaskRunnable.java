/*
 * Runs one of two deferred UI steps, chosen by the action code given at construction: code 0 tells
 * a DownloadTestActivity's listener to show the task end, and any other code hides a
 * TutorialVideoPlayerActivity's controller.
 */
package com.garsaza.watermark.tools.extract;

import androidx.fragment.app.FragmentActivity;

public final class ActivityTaskRunnable implements Runnable {
    public final int action;
    public final FragmentActivity activity;

    public ActivityTaskRunnable(FragmentActivity fragmentActivity, int action) {
        this.action = action;
        this.activity = fragmentActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ((DownloadTestActivity) this.activity).getListener().showTaskEnd();
                return;
            // The stored activity must be the type this branch casts to, or run throws
            // ClassCastException.
            default:
                ((TutorialVideoPlayerActivity) this.activity).hideController();
                return;
        }
    }
}
