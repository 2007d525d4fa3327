/*
 * Screen listing the user's available coupons. initView sets up the list and asks CouponPresenter
 * for coupons with request code COUPON_LIST. Results arrive in onSuccess or onFail, which switch
 * between the list and an empty-state text. Tapping a coupon opens VipActivity with that coupon
 * and closes this screen, while the expired-coupons entry opens VipActivity with no coupon.
 */
package com.garsaza.watermark.vip;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.presenter.CouponPresenter;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.vip.adapter.CouponAdapter;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseMVPActivity<CouponActivity, CouponPresenter> {

    private static final String TAG = "CouponActivity";

    /**
     * Request codes for presenter calls; onSuccess and onFail act only when requestCode equals
     * COUPON_LIST.
     */
    private static final int EXCHANGE_COUPON = 1;
    private static final int COUPON_LIST = 2;

    private static final int EXCHANGE_COUPON_SHARE = 3;
    private RecyclerView recyclerView;
    private CouponAdapter adapter;
    /**
     * Holds the latest result and is cleared and refilled on each successful COUPON_LIST response.
     */
    private List<AvailableCouponBean> couponList = new ArrayList<>();
    private TextView noCouponTV;

    @Override
    public final int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public final void initView() {
        findViewById(R.id.close)
                .setOnClickListener(view -> handleBackClick(view));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        adapter = new CouponAdapter(this);
        recyclerView.setAdapter(adapter);
        ((CouponPresenter) presenter).getCouponList(COUPON_LIST);
        // The second argument is a source label passed on to VipActivity. finish() removes this
        // screen, so back from the VIP page skips it.
        adapter.setCouponListener((position, bean) -> {
            VipActivity.start(CouponActivity.this, bean, "我的优惠-优惠券-会员页");
            finish();
        });
        findViewById(R.id.out_coupon)
                .setOnClickListener(view -> handleExpiredCouponClick(view));
        noCouponTV = findViewById(R.id.no_coupon_tv);
    }

    @Override
    public final void initImmersionBar() {
        // Transparent bars with dark status-bar icons; titleBarMarginTop pushes head_layout below
        // the status bar.
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true,0.7f)
                .navigationBarEnable(false).
                titleBarMarginTop(R.id.head_layout)
                .init();
    }

    @Override
    public final BasePresenter createPresenter() {
        return new CouponPresenter(this);
    }

    @Override
    public void onFail(int requestCode, String msg) {
        // A failed list request shows the empty-state text, the same as an empty result.
        if (requestCode == COUPON_LIST) {
            Log.i(TAG, "onFail COUPON_LIST");
            noCouponTV.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSuccess(int requestCode, Bean bean) {
        if (requestCode == COUPON_LIST) {
            // Unchecked cast: for this request code the payload must be a List of
            // AvailableCouponBean.
            var info = (List<AvailableCouponBean>) bean.getT();
            couponList.clear();
            couponList.addAll(info);
            // An empty list shows the no-coupon text and hides the list. The adapter is updated in
            // both branches, so old items do not stay visible.
            if (ListUtils.isEmpty(couponList)) {
                noCouponTV.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                noCouponTV.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            adapter.setList(couponList);
            adapter.notifyDataSetChanged();
        }
    }

    void handleExpiredCouponClick(View view) {
        // Unlike a coupon tap, this opens VipActivity without a coupon and leaves this screen
        // open.
        VipActivity.start(this, "我的优惠-失效优惠-会员页");
    }

    void handleBackClick(View view) {
        finish();
    }
}
