/*
 * Mutable record of prices, versions, tags, timestamps and flags, with a getter and setter for
 * each field plus one boolean, invalid, that stands apart from the rest. No method here checks or
 * relates the values. Consistency between fields, such as min_version against max_version or
 * sale_price against market_price, rests on whoever fills the record.
 */
package com.garsaza.watermark.http.httpBean;

public class GoodsBean {
    /**
     * agreement_amount and agreement_days sit beside the is_agreement flag, but nothing here ties
     * them together, so they keep whatever values are set even when is_agreement is zero.
     */
    private int agreement_amount;
    private int agreement_days;
    private String apple_pid;
    /**
     * create_time is an int while update_time and vip_duration are long, so a value above
     * Integer.MAX_VALUE fits the latter two but not this one. Widening it would change its getter
     * and setter signatures too.
     */
    private int create_time;
    private String create_user;
    private int id;
    /**
     * The is_ flags are ints rather than booleans, so any integer can be stored, not just 0 and 1,
     * and callers decide how to read them.
     */
    private int is_agreement;
    private int is_hot;
    private int is_pay;
    private int market_price;
    private int max_version;
    private int min_version;
    private int sale_price;
    private int sort;
    private int status;
    private String subtag_img;
    private String subtitle;
    private String tag_img;
    private String tag_text;
    private String title;
    private long update_time;
    private String update_user;

    /**
     * The getter and setter for vip_duration come before its field declaration, which Java allows
     * because member order does not affect field access.
     */
    public long getVip_duration() {
        return vip_duration;
    }

    public void setVip_duration(long vip_duration) {
        this.vip_duration = vip_duration;
    }

    private long vip_duration;
    private int vip_level;
    /**
     * invalid defaults to false and changes only through setInvalid. Unlike the other fields, it
     * has an is-style getter.
     */
    private boolean invalid;

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public int getAgreement_amount() {
        return agreement_amount;
    }

    public int getAgreement_days() {
        return agreement_days;
    }

    public String getApple_pid() {
        return apple_pid;
    }

    public int getCreate_time() {
        return create_time;
    }

    public String getCreate_user() {
        return create_user;
    }

    public int getId() {
        return id;
    }

    public int getIs_agreement() {
        return is_agreement;
    }

    public int getIs_hot() {
        return is_hot;
    }

    public int getIs_pay() {
        return is_pay;
    }

    public int getMarket_price() {
        return market_price;
    }

    public int getMax_version() {
        return max_version;
    }

    public int getMin_version() {
        return min_version;
    }

    public int getSale_price() {
        return sale_price;
    }

    public int getSort() {
        return sort;
    }

    public int getStatus() {
        return status;
    }

    public String getSubtag_img() {
        return subtag_img;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTag_img() {
        return tag_img;
    }

    public String getTag_text() {
        return tag_text;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getUpdate_user() {
        return update_user;
    }

    public int getVip_level() {
        return vip_level;
    }

    /**
     * Every setter assigns directly without validation, so negative or zero amounts, prices and
     * days are kept exactly as given.
     */
    public void setAgreement_amount(int agreement_amount) {
        this.agreement_amount = agreement_amount;
    }

    public void setAgreement_days(int agreement_days) {
        this.agreement_days = agreement_days;
    }

    public void setApple_pid(String apple_pid) {
        this.apple_pid = apple_pid;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public void setCreate_user(String create_user) {
        this.create_user = create_user;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIs_agreement(int is_agreement) {
        this.is_agreement = is_agreement;
    }

    public void setIs_hot(int is_hot) {
        this.is_hot = is_hot;
    }

    public void setIs_pay(int is_pay) {
        this.is_pay = is_pay;
    }

    public void setMarket_price(int market_price) {
        this.market_price = market_price;
    }

    public void setMax_version(int max_version) {
        this.max_version = max_version;
    }

    public void setMin_version(int min_version) {
        this.min_version = min_version;
    }

    public void setSale_price(int sale_price) {
        this.sale_price = sale_price;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSubtag_img(String subtag_img) {
        this.subtag_img = subtag_img;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTag_img(String tag_img) {
        this.tag_img = tag_img;
    }

    public void setTag_text(String tag_text) {
        this.tag_text = tag_text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUpdate_user(String update_user) {
        this.update_user = update_user;
    }

    public void setVip_level(int vip_level) {
        this.vip_level = vip_level;
    }
}
