/*
 * Holds the goods and coupon lists app-wide through one instance. Setters replace each list
 * wholesale, and the getters look entries up by linear scan.
 */
package com.garsaza.watermark.manager;

import com.garsaza.watermark.http.httpBean.AvailableCouponBean;
import com.garsaza.watermark.http.httpBean.GoodsBean;
import com.garsaza.watermark.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表管理全局以用
 */

public class VipManager {
    private final List<GoodsBean> goodsBeans = new ArrayList<>();
    private final List<AvailableCouponBean> couponBeans = new ArrayList<>();

    private static class Holder {
        public static VipManager manager = new VipManager();
    }

    public static VipManager getInstance() {
        return Holder.manager;
    }

    public List<AvailableCouponBean> getCouponBeans() {
        return couponBeans;
    }

    /**
     * Returns the first coupon with a matching id, or null if there is none.
     */
    public AvailableCouponBean getGCouponById(int id) {
        for (AvailableCouponBean bean : couponBeans) {
            if (bean.getId() == id) {
                return bean;
            }
        }
        return null;
    }

    public GoodsBean getGoodsBeanById(String goodsId) {
        for (GoodsBean bean : goodsBeans) {
            // goodsId is parsed on each pass; a non-numeric or null goodsId throws
            // NumberFormatException once the list is non-empty.
            if (bean.getId() == Integer.valueOf(goodsId)) {
                return bean;
            }
        }
        return null;
    }

    public GoodsBean getGoodsBeanByMinAmount(int free) {
        for (GoodsBean bean : goodsBeans) {
            // Returns the first item in list order whose sale price is strictly above free, not
            // the cheapest one. For example, with prices 30, 68, 128 and free 50 it returns 68;
            // with free 128 it returns null.
            if (bean.getSale_price() > free) {
                return bean;
            }
        }
        return null;
    }

    public List<GoodsBean> getGoodsBeans() {
        // Returns the stored list itself.
        return goodsBeans;
    }

    public void setCouponBeans(List<AvailableCouponBean> couponBeans) {
        // The list is cleared first, so a null or empty input leaves it empty.
        this.couponBeans.clear();
        if (ListUtils.isEmpty(couponBeans)) {
            return;
        }
        this.couponBeans.addAll(couponBeans);
    }

    public void setGoodsBeans(List<GoodsBean> data) {
        goodsBeans.clear();
        if (ListUtils.isEmpty(data)) {
            return;
        }
        goodsBeans.addAll(data);
    }
}
