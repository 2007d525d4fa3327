package com.garsaza.watermark.bean;

import android.text.TextUtils;

import java.util.Objects;

public class CategoryBaseBean {
    private String attribute;
    private String cate_id;
    private String identify;
    private int is_preset; //是否是预置资源
    private String name;
    private String parent_id;
    private String png;
    private String thumb;
    private int position;
    private int sort_preset; //排序
    private int style;

    public String getAttribute() {
        return attribute;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getIdentify() {
        return identify;
    }

    public int getIs_preset() {
        return is_preset;
    }

    public String getName() {
        return name;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getPng() {
        if(TextUtils.isEmpty(png)) return "";
        if(png.toLowerCase().startsWith("http")) return png;
        return "http://"+png;
    }

    public int getPosition() {
        return position;
    }

    public int getSort_preset() {
        return sort_preset;
    }

    public int getStyle() {
        return style;
    }

    public String getThumb() {
        // Same rule as getPng. An empty or null thumb reads as "" rather than null, so callers get
        // no null here.
        if(TextUtils.isEmpty(thumb)) return "";
        if(thumb.toLowerCase().startsWith("http")) return thumb;
        return "http://"+thumb;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public void setIs_preset(int is_preset) {
        this.is_preset = is_preset;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setPng(String png) {
        this.png = png;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setSort_preset(int sort_preset) {
        this.sort_preset = sort_preset;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CategoryBaseBean that = (CategoryBaseBean) o;
        // Either object's cate_id and name may be null; two nulls compare equal.
        return Objects.equals(cate_id, that.cate_id) && Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal objects share a hash code.
        // Change both methods together if the key fields change.
        return Objects.hash(cate_id, name);
    }
}
