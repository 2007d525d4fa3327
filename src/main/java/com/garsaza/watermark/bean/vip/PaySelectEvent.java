/*
 * Event pairing an int type with the chosen VipGoodsBean; both are set once in the constructor and
 * only read afterwards.
 */
package com.garsaza.watermark.bean.vip;

import com.garsaza.watermark.bean.VipGoodsBean;

public class PaySelectEvent {
    private int type;
    private VipGoodsBean bean;

    public PaySelectEvent(int type, VipGoodsBean bean) {
        this.type = type;
        this.bean = bean;
    }

    public VipGoodsBean getBean() {
        return bean;
    }

    public int getType() {
        return type;
    }
}
