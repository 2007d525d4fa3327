/*
 * Forwards a click on a VipActivity view to its onViewClicked method, along with the clicked view.
 * Every index, including any that is not listed, ends in the same call, so the index never changes
 * what runs. Anything that tells the buttons apart has to come from the view passed in.
 */
package com.garsaza.watermark.vip;

import android.view.View;

public final class VipActivityClickListener implements View.OnClickListener {

    /**
     * Stored, but it does not change which method runs.
     */
    public final int index;

    public final VipActivity activity;

    public VipActivityClickListener(VipActivity vipActivity, int i) {
        this.index = i;
        this.activity = vipActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        VipActivity vipActivity = this.activity;
        switch (i) {
            case 0:
                vipActivity.onViewClicked(view);
                return;
            case 1:
                vipActivity.onViewClicked(view);
                return;
            case 2:
                vipActivity.onViewClicked(view);
                return;
            case 3:
                vipActivity.onViewClicked(view);
                return;
            case 4:
                vipActivity.onViewClicked(view);
                return;
            case 5:
                vipActivity.onViewClicked(view);
                return;
            default:
                vipActivity.onViewClicked(view);
                return;
        }
    }
}
