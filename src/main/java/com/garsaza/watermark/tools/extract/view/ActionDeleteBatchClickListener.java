/*
 * Click handler that dismisses the given action popup and then, if it has a listener, calls
 * onDeleteBatch, matching the delete button's lambda in ActionAttachPopupView.
 */
package com.garsaza.watermark.tools.extract.view;

import android.view.View;

class ActionDeleteBatchClickListener implements android.view.View.OnClickListener {
    public final ActionAttachPopupView view;

    public ActionDeleteBatchClickListener(ActionAttachPopupView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.dismiss();
        if (ActionAttachPopupView.getListener(this.view) != null) {
            ActionAttachPopupView.getListener(this.view).onDeleteBatch();
        }
    }
}
