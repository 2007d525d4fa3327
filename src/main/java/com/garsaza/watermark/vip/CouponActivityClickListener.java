/*
 * Routes a click on a CouponActivity view to one of its handlers by the index fixed at
 * construction: 0 calls handleBackClick and any other value calls handleExpiredCouponClick,
 * passing the clicked view along.
 */
package com.garsaza.watermark.vip;

import android.view.View;

public final class CouponActivityClickListener implements View.OnClickListener {

    /**
     * Set once by the creator and read on every click to choose the handler.
     */
    public final int index;

    public final CouponActivity activity;

    public CouponActivityClickListener(CouponActivity couponActivity, int i) {
        this.index = i;
        this.activity = couponActivity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        CouponActivity couponActivity = this.activity;
        switch (i) {
            case 0:
                couponActivity.handleBackClick(view);
                return;
            default:
                couponActivity.handleExpiredCouponClick(view);
                return;
        }
    }
}
