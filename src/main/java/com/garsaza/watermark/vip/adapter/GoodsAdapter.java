/*
 * Shows purchasable goods as cards, tracks which one is selected and marks whether an applied
 * coupon cuts its price. setPosition changes the selection, letting the SelectGoodsListener veto
 * it, and setCouponInfo stores the coupon; both redraw every row. convert styles each card from
 * its GoodsBean, the selected index and the coupon. Invalid goods are greyed out, and only the
 * selected card can carry the coupon badge, which replaces the struck-out original price.
 */
package com.garsaza.watermark.vip.adapter;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.utils.ListUtils;

public class GoodsAdapter extends BaseQuickAdapter {

    /**
     * Index of the selected goods in getData, or -1 when nothing is selected; only setPosition
     * changes it.
     */
    private int position = -1;

    private AvailableCouponBean couponInfo;

    private SelectGoodsListener listener;

    public GoodsAdapter() {
        super(R.layout.item_goods);
    }

    @Override
    protected BaseViewHolder createBaseViewHolder(View view) {
        // The raw supertype names no holder type, so convert gets the GoodsViewHolder it casts to.
        return new GoodsViewHolder(view);
    }

    private String getPrice(int salePrice) {
        // Prices are integers divided by 100: whole amounts drop the decimals and the rest keep
        // two, so 1900 gives 19, 1990 gives 19.90 and 5 gives 0.05. String.format uses the default
        // locale, so the decimal separator follows it.
        if (salePrice % 100 == 0) {
            return String.valueOf(salePrice / 100);
        }
        return String.format("%.2f", salePrice / 100.0);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object data) {
        GoodsViewHolder goodsViewHolder = (GoodsViewHolder) baseViewHolder;
        GoodsBean goodsBean = (GoodsBean) data;
        try {
            // Invalid goods get the disabled card and grey price with no tag, coupon badge or
            // original price. They return before the selection check, so they never show as
            // selected.
            if (goodsBean.isInvalid()) {
                goodsViewHolder.superValueTv.setVisibility(View.GONE);
                goodsViewHolder.goodsBg.setBackgroundResource(R.mipmap.bg_goods_cannot_select);
                goodsViewHolder.goodsIv.setImageResource(R.mipmap.icon_goods_invalid);
                goodsViewHolder.goodsNameTv.setText(goodsBean.getTitle());
                goodsViewHolder.goodsPriceTv.setText(getPrice(goodsBean.getSale_price()));
                goodsViewHolder.goodsPriceUnitTv.setTextColor(Color.parseColor("#BEBEBE"));
                goodsViewHolder.goodsPriceTv.setTextColor(Color.parseColor("#BEBEBE"));
                goodsViewHolder.favorableTv.setVisibility(View.GONE);
                goodsViewHolder.couponSaleView.setVisibility(View.GONE);
                return;
            }
            if (!TextUtils.isEmpty(goodsBean.getTag_text())) {
                goodsViewHolder.superValueTv.setVisibility(View.VISIBLE);
                goodsViewHolder.superValueTv.setText(goodsBean.getTag_text());
            } else {
                goodsViewHolder.superValueTv.setVisibility(View.GONE);
            }
            // indexOf matches by equals and returns the first match, so this compares the bean's
            // list index with the selected index.
            if (getData().indexOf(goodsBean) == position) {
                goodsViewHolder.goodsBg.setBackgroundResource(R.mipmap.bg_goods_has_select);
            } else {
                goodsViewHolder.goodsBg.setBackgroundResource(R.mipmap.bg_goods_no_select);
            }
            goodsViewHolder.goodsIv.setImageResource(R.mipmap.icon_goods_valid);
            goodsViewHolder.goodsNameTv.setText(goodsBean.getTitle());
            // Both price views are reset to the normal color on every bind, since a recycled row
            // may have been greyed by the invalid branch.
            goodsViewHolder.goodsPriceUnitTv.setTextColor(Color.parseColor("#FF3030"));
            goodsViewHolder.goodsPriceTv.setTextColor(Color.parseColor("#FF3030"));
            goodsViewHolder.goodsPriceTv.setText(getPrice(goodsBean.getSale_price()));
            boolean isUserCoupon = false;
            // The coupon badge is considered only for the row bound at the selected position, and
            // only when a coupon is set; other rows hide it.
            if (couponInfo != null && position == goodsViewHolder.getBindingAdapterPosition()) {
                boolean canUseCoupon;
                // A coupon without product ids applies when its minimum times 100 is strictly
                // below the sale price: a minimum of 10 passes against 1990 and fails against
                // 1000. A coupon with product ids applies only when they include this goods id as
                // a string.
                if (ListUtils.isEmpty(couponInfo.getProduct_ids())) {
                    // 不限商品的券按最低金额判断
                    canUseCoupon = couponInfo.getMin_amount() * 100 < goodsBean.getSale_price();
                } else {
                    canUseCoupon = couponInfo.getProduct_ids().contains(String.valueOf(goodsBean.getId()));
                }
                if (canUseCoupon) {
                    goodsViewHolder.couponSaleView.setVisibility(View.VISIBLE);
                    goodsViewHolder.saleLeftTv.setText("立减");
                    goodsViewHolder.saleRightTv.setText(String.valueOf(couponInfo.getAmount()));
                    isUserCoupon = true;
                } else {
                    goodsViewHolder.couponSaleView.setVisibility(View.GONE);
                }
            } else {
                goodsViewHolder.couponSaleView.setVisibility(View.GONE);
            }
            // The struck-out original price appears only without a coupon badge, and only when the
            // market price is positive and differs from the sale price.
            if (!isUserCoupon && goodsBean.getMarket_price() > 0 && goodsBean.getMarket_price() != goodsBean.getSale_price()) {
                goodsViewHolder.favorableTv.setVisibility(View.VISIBLE);
                goodsViewHolder.favorableTv.setText("原价" + "¥" + getPrice(goodsBean.getMarket_price()));
                goodsViewHolder.favorableTv.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                return;
            }
            goodsViewHolder.favorableTv.setVisibility(View.GONE);
        } catch (Exception e) {
            // An exception stops binding partway and is only logged, so the row can keep views
            // from its previous item.
            Log.i("GoodsAdapter", "e" + e.getMessage());
        }
    }

    public int getPosition() {
        return position;
    }

    public void setCouponInfo(AvailableCouponBean availableCouponBean) {
        this.couponInfo = availableCouponBean;
        notifyDataSetChanged();
    }

    public void setListener(SelectGoodsListener selectGoodsListener) {
        listener = selectGoodsListener;
    }

    /**
     * An index outside the list clears the selection and tells the listener with a null bean and
     * -1. A valid index on invalid goods leaves the selection unchanged. Otherwise the listener's
     * return value decides whether the selection moves, and with no listener it always moves.
     * Every call ends in a full redraw.
     */
    public void setPosition(int index, boolean payByWX) {
        boolean isSelect = true;
        if (index <= -1 || index >= getData().size()) {
            this.position = -1;
            if (listener != null) {
                listener.selectGood(null, -1, payByWX);
            }
        } else {
            GoodsBean goodsBean = (GoodsBean) getData().get(index);
            if (!goodsBean.isInvalid()) {
                if (listener != null) {
                    isSelect = listener.selectGood(goodsBean, index, payByWX);
                }
                if (isSelect) {
                    this.position = index;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Created by createBaseViewHolder; it looks up the card's ten views once so convert can use
     * them as fields.
     */
    public class GoodsViewHolder extends BaseViewHolder {
        public final View goodsBg;
        public final TextView superValueTv;
        public final ImageView goodsIv;
        public final TextView goodsNameTv;
        public final TextView goodsPriceUnitTv;
        public final TextView goodsPriceTv;
        public final TextView favorableTv;
        public final View couponSaleView;
        public final TextView saleLeftTv;
        public final TextView saleRightTv;

        public GoodsViewHolder(@NonNull View itemView) {
            super(itemView);
            goodsBg = itemView.findViewById(R.id.goods_bg);
            superValueTv = itemView.findViewById(R.id.super_value_tv);
            goodsIv = itemView.findViewById(R.id.goods_iv);
            goodsNameTv = itemView.findViewById(R.id.goods_name_tv);
            goodsPriceUnitTv = itemView.findViewById(R.id.goods_price_unit_iv);
            goodsPriceTv = itemView.findViewById(R.id.goods_price_iv);
            favorableTv = itemView.findViewById(R.id.favorable_tv);
            couponSaleView = itemView.findViewById(R.id.lin_coupon_sale);
            saleLeftTv = itemView.findViewById(R.id.tv_sale_left);
            saleRightTv = itemView.findViewById(R.id.tv_sale_right);
        }
    }

    public interface SelectGoodsListener {
        boolean selectGood(GoodsBean goodBean, int position, boolean payByWX);

    }

}
