/*
 * Routes a click to the AddMarkActivity static handler chosen by the index fixed in bindView: 0
 * save, 1 cancel, 2 play, 3 select image, 4 restart. Since each handler forwards to onViewClicked,
 * which branches on view id, the index only selects the wrapper.
 */
package com.garsaza.watermark.tools.addMark;

import android.view.View;

public final class AddMarkClickListener implements View.OnClickListener {
    public final int index;
    public final AddMarkActivity activity;

    public AddMarkClickListener(final AddMarkActivity activity, final int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.index) {
            case 0:
                AddMarkActivity.onSaveClick(activity, view);
                break;
            case 1:
                AddMarkActivity.onCancelClick(activity, view);
                break;
            case 2:
                AddMarkActivity.onPlayClick(activity, view);
                break;
            case 3:
                AddMarkActivity.onSelectImageClick(activity, view);
                break;
            case 4:
                AddMarkActivity.onRestartClick(activity, view);
                break;
            // Covers index 5, video choice, and any other value.
            default:
                AddMarkActivity.onChoiceVideoClick(activity, view);
                break;
        }
    }
}
