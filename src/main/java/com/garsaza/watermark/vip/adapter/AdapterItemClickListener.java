/*
 * Serves as the click listener for two adapters: a coupon row's use button and a banner item. Each
 * constructor fixes the index (0 for coupons, 1 for banners) together with the position and item
 * captured at bind time. onClick then uses the index to pick the matching callback.
 */
package com.garsaza.watermark.vip.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.listener.OnBannerListener;

public final class AdapterItemClickListener implements View.OnClickListener {

    public final int index;

    public final RecyclerView.Adapter adapter;

    public final int position;

    public final Object item;

    public final OnBannerListener bannerListener;

    public AdapterItemClickListener(CouponAdapter couponAdapter, int i, AvailableCouponBean availableCouponBean) {
        this.index = 0;
        this.adapter = couponAdapter;
        this.position = i;
        this.item = availableCouponBean;
        // The coupon path never reads the banner listener, so it stays null here.
        this.bannerListener = null;
    }

    public AdapterItemClickListener(BannerAdapter bannerAdapter, OnBannerListener onBannerListener, Object obj, int i) {
        this.index = 1;
        this.adapter = bannerAdapter;
        this.item = obj;
        this.position = i;
        this.bannerListener = onBannerListener;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        int i2 = this.position;
        Object obj = this.item;
        RecyclerView.Adapter adapter = this.adapter;
        switch (i) {
            case 0:
                // Only the coupon constructor sets index 0, so at this point adapter and item hold
                // a CouponAdapter and an AvailableCouponBean for these casts.
                CouponAdapter.handleCouponClick((CouponAdapter) adapter, i2, (AvailableCouponBean) obj, view);
                return;
            default:
                // What the banner library does on an item click: hand the item and its position on.
                bannerListener.OnBannerClick(obj, i2);
                return;
        }
    }
}
