/*
 * Lists coupons in a RecyclerView, one item_coupon row each, showing the title, amount, usage
 * rule, expiry and whether the coupon can still be used. onBindViewHolder reads each
 * AvailableCouponBean and sets every view it styles on both branches, because rows are recycled.
 * It also sets a fresh AdapterItemClickListener on the use button with the bound position. A tap
 * on that button reaches handleCouponClick, which hands the position and coupon to the
 * CouponListener if one is set.
 */
package com.garsaza.watermark.vip.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.R;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private final Context context;

    /**
     * Starts empty, so getItemCount is 0 until setList is called. setList replaces this reference
     * without notifying, so the caller must call a notify method afterwards.
     */
    private List<AvailableCouponBean> list = new ArrayList<>();

    public CouponAdapter(Context context) {
        this.context = context;
    }


    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false lets the row take the RecyclerView's
        // layout params while the RecyclerView attaches it itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_coupon, parent, false);
        return new CouponViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        AvailableCouponBean availableCouponBean = list.get(position);
        CouponViewHolder.getTitle(holder).setText(availableCouponBean.getTitle());
        CouponViewHolder.getTextPrice(holder).setText(String.valueOf(availableCouponBean.getAmount()));
        // The rule text uses the coupon's tip only when the coupon is tied to products and has a
        // tip. Otherwise it builds a threshold text: min_amount 50 and amount 10 give 满50减10.
        if (availableCouponBean.getProduct_ids().size() == 0 || TextUtils.isEmpty(availableCouponBean.getTip())) {
            // 不是享受专属优惠
            CouponViewHolder.getTvUse(holder).setText("满" + availableCouponBean.getMin_amount() + "减" + availableCouponBean.getAmount());
        } else {
            // 专属优惠的文字
            CouponViewHolder.getTvUse(holder).setText(availableCouponBean.getTip());
        }
        // 有效期文字
        if (availableCouponBean.getExpire_time() > 0) {
            long time = availableCouponBean.getExpire_time();
            // Expire time is in seconds, so it is multiplied by 1000 for DateFormat.format, which
            // takes milliseconds; zero or below shows the long-term text instead.
            String dateStr = "有效期至" + DateFormat.format("yyyy-MM-dd", time * 1000);
            CouponViewHolder.getTime(holder).setText(dateStr);
        } else {
            CouponViewHolder.getTime(holder).setText("长期");
        }
        // 去使用
        CouponViewHolder.getTvGoUse(holder).setOnClickListener(new AdapterItemClickListener(this, position, availableCouponBean));
        /*
          是否过期或已使用
         */
        if (availableCouponBean.getStatus() != 0 || (availableCouponBean.getExpire_time() != 0 && availableCouponBean.getExpire_time() <= (System.currentTimeMillis() / 1000))) {
            // A coupon counts as unusable when its status is nonzero, or when it has an expiry
            // that is now or already past, compared in seconds; an expire time of 0 never expires.
            // Unusable rows show the top overlay and status image and hide the use button.
            CouponViewHolder.getBgTop(holder).setVisibility(View.VISIBLE);
            CouponViewHolder.getCouponStatus(holder).setVisibility(View.VISIBLE);
            CouponViewHolder.getTvGoUse(holder).setVisibility(View.GONE);
            // Status 1 shows the used image, status 2 or a passed expiry shows the expired image,
            // and any other status clears the image this recycled view last held.
            if (availableCouponBean.getStatus() == 1) {
                // 已使用的
                CouponViewHolder.getCouponStatus(holder).setImageResource(R.mipmap.coupon_use_of);
            } else if (availableCouponBean.getStatus() == 2 || availableCouponBean.getStatus() == 0) {
                // 已过期
                CouponViewHolder.getCouponStatus(holder).setImageResource(R.mipmap.coupon_time_limit);
            } else {
                CouponViewHolder.getCouponStatus(holder).setImageDrawable(null);
            }

        } else {
            // Usable rows undo what a recycled unusable row may have left: the overlay and status
            // image are hidden and the use button is shown again.
            CouponViewHolder.getBgTop(holder).setVisibility(View.GONE);
            CouponViewHolder.getCouponStatus(holder).setVisibility(View.GONE);
            CouponViewHolder.getTvGoUse(holder).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static entry point for AdapterItemClickListener. Position and coupon are the ones captured
     * when the row was bound, and the click is ignored when no CouponListener is set.
     */
    public static void handleCouponClick(CouponAdapter couponAdapter, int position, AvailableCouponBean availableCouponBean, View view) {
        if (couponAdapter.couponListener != null) {
            couponAdapter.couponListener.checkCoupon(position, availableCouponBean);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Optional; while it is null, taps on the use button do nothing.
     */
    private CouponListener couponListener = null;

    public void setCouponListener(CouponListener couponListener) {
        this.couponListener = couponListener;
    }

    public interface CouponListener {

        void checkCoupon(int position, AvailableCouponBean bean);

    }

    /**
     * Looks up the row's seven views once per inflated row; the static getters below give
     * onBindViewHolder access to them.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        private final TextView title;

        private final TextView time;

        private final TextView tvUse;

        private final TextView textPrice;

        private final TextView tvGoUse;

        private final ImageView couponStatus;

        private final TextView bgTop;

        public CouponViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            time = itemView.findViewById(R.id.time);
            tvUse = itemView.findViewById(R.id.tv_use);
            textPrice = itemView.findViewById(R.id.price_num);
            tvGoUse = itemView.findViewById(R.id.go_use);
            couponStatus = itemView.findViewById(R.id.coupon_status);
            bgTop = itemView.findViewById(R.id.bg_top);
        }

        public static TextView getBgTop(CouponViewHolder couponViewHolder) {
            return couponViewHolder.bgTop;
        }

        public static ImageView getCouponStatus(CouponViewHolder couponViewHolder) {
            return couponViewHolder.couponStatus;
        }

        public static TextView getTextPrice(CouponViewHolder couponViewHolder) {
            return couponViewHolder.textPrice;
        }

        public static TextView getTime(CouponViewHolder couponViewHolder) {
            return couponViewHolder.time;
        }

        public static TextView getTitle(CouponViewHolder couponViewHolder) {
            return couponViewHolder.title;
        }

        public static TextView getTvGoUse(CouponViewHolder couponViewHolder) {
            return couponViewHolder.tvGoUse;
        }

        public static TextView getTvUse(CouponViewHolder couponViewHolder) {
            return couponViewHolder.tvUse;
        }

    }

    public void setList(List<AvailableCouponBean> list) {
        this.list = list;
    }

}
