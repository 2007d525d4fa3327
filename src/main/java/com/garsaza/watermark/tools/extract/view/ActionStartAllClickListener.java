/*
 * Click handler that dismisses the given action popup and then, if it has a listener, calls
 * onStartAll, matching the start button's lambda in ActionAttachPopupView.
 */
package com.garsaza.watermark.tools.extract.view;

import android.view.View;

class ActionStartAllClickListener implements android.view.View.OnClickListener {
    public final ActionAttachPopupView view;

    public ActionStartAllClickListener(ActionAttachPopupView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        this.view.dismiss();
        if (ActionAttachPopupView.getListener(this.view) != null) {
            ActionAttachPopupView.getListener(this.view).onStartAll();
        }
    }
}
