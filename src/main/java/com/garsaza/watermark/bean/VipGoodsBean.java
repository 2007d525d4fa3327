/*
 * Describes one VIP product: name, title, description, note, price strings, time strings,
 * product_id, an image path and several int flags. Every accessor returns its field unchanged
 * except getPng, which adds a scheme to the image path when it lacks one.
 */
package com.garsaza.watermark.bean;

public class VipGoodsBean {

    private String description;
    private int id;
    /**
     * is_checked, is_sell and is_trial_period are ints rather than booleans, and this class does
     * not test them.
     */
    private int is_checked;
    private int is_sell;
    private int is_trial_period;
    private String name;
    private String note;
    private String png;
    /**
     * price_difference is the only float among the prices. price_each, price_old and price_total
     * are strings, so callers must parse them before any arithmetic.
     */
    private float price_difference;
    private String price_each;
    private String price_old;
    private String price_total;
    private String product_id;
    private String time_each;
    private String time_total;
    private String time_zone;
    private String title;
    private int type;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public int getIs_checked() {
        return is_checked;
    }

    public int getIs_sell() {
        return is_sell;
    }

    public int getIs_trial_period() {
        return is_trial_period;
    }

    public String getName() {
        return name;
    }

    public String getNote() {
        return note;
    }

    public String getPng() {
        if (png.toLowerCase().startsWith("http")) {
            return png;
        }
        return "http://"+png;
    }

    public float getPrice_difference() {
        return price_difference;
    }

    public String getPrice_each() {
        return price_each;
    }

    public String getPrice_old() {
        return price_old;
    }

    public String getPrice_total() {
        return price_total;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getTime_each() {
        return time_each;
    }

    public String getTime_total() {
        return time_total;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_checked(int is_checked) {
        this.is_checked = is_checked;
    }

    public void setIs_sell(int is_sell) {
        this.is_sell = is_sell;
    }

    public void setIs_trial_period(int is_trial_period) {
        this.is_trial_period = is_trial_period;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Stores the raw value; the scheme is only added when it is read through getPng.
     */
    public void setPng(String png) {
        this.png = png;
    }

    public void setPrice_difference(float price_difference) {
        this.price_difference = price_difference;
    }

    public void setPrice_each(String price_each) {
        this.price_each = price_each;
    }

    public void setPrice_old(String price_old) {
        this.price_old = price_old;
    }

    public void setPrice_total(String price_total) {
        this.price_total = price_total;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public void setTime_each(String time_each) {
        this.time_each = time_each;
    }

    public void setTime_total(String time_total) {
        this.time_total = time_total;
    }

    public void setTime_zone(String time_zone) {
        this.time_zone = time_zone;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }
}
