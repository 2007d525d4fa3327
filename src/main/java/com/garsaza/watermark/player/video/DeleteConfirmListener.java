/*
 * Handles a confirmed delete from the player: it shows the delete-complete toast, waits 500 ms and
 * then dispatches a PlayerDispatchRunnable. handleConfirm ends the activity with the edit result.
 */
package com.garsaza.watermark.player.video;

import android.os.Handler;

import com.garsaza.watermark.R;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.utils.ToastUtil;

class DeleteConfirmListener implements ConfirmDialogMark.OnConfirmListener {
    private final VideoPlayerActivity activity;

    public DeleteConfirmListener(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    /**
     * Static bridge so other classes in the package can reach the private handleConfirm.
     */
    public static void callHandleConfirm(DeleteConfirmListener listener) {
        listener.handleConfirm();
    }

    @Override
    public void onConfirm() {
        ToastUtil.showCustomTextCenter(activity.getString(R.string.message_video_delete_complete));
        // The no-argument Handler binds to the calling thread's looper, so the delayed runnable
        // runs on the thread that delivered the confirm.
        new Handler().postDelayed(new PlayerDispatchRunnable(0, this), 500);
    }

    private void handleConfirm() {
        activity.finishWithEditResult();
    }
}
