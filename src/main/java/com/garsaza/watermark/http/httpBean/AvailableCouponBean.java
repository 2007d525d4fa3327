/*
 * Holds a read-only record of flags, amounts, text fields and epoch timestamps. It has getters but
 * no setters, so nothing in this class assigns the fields. Its one piece of logic, timeValid,
 * decides from expire_time whether the record is still usable.
 */
package com.garsaza.watermark.http.httpBean;

import java.util.List;

public class AvailableCouponBean {
    private List<String> product_ids;
    private int type;
    private String title;
    private int status;
    private long use_time;
    private int order_id;
    private int min_amount;
    private int is_pop;
    private long expire_time;
    private long create_time;
    private String tip;
    private String event;
    private String description;
    private String cover_img;
    private String code;
    private int amount;
    private int pay_type;
    private int id;
    private int is_new;

    public int getAmount() {
        return amount;
    }

    public String getCode() {
        return code;
    }

    public String getCover_img() {
        return cover_img;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getDescription() {
        return description;
    }

    public String getEvent() {
        return event;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public int getId() {
        return id;
    }

    public int getIs_new() {
        return is_new;
    }

    public int getIs_pop() {
        return is_pop;
    }

    public int getMin_amount() {
        return min_amount;
    }

    public int getOrder_id() {
        return order_id;
    }

    public int getPay_type() {
        return pay_type;
    }

    public List<String> getProduct_ids() {
        return product_ids;
    }

    public int getStatus() {
        return status;
    }

    public String getTip() {
        return tip;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public long getUse_time() {
        return use_time;
    }

    /**
     * expire_time is compared against epoch seconds (milliseconds divided by 1000), and 0 means no
     * expiry. A 5-second margin applies: at now = 1000 s, expire_time 1006 passes but 1005 fails,
     * so an entry that expires within the next five seconds already counts as invalid. Any
     * negative value also fails.
     */
    public boolean timeValid() {
        return expire_time == 0 || expire_time > System.currentTimeMillis() / 1000 + 5;
    }
}
