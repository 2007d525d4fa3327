package com.garsaza.watermark.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * One row of the VIP comparison table. Type 1 is the header and type 0 a text row, both with five
 * texts; type 2 is a check/cross row with a label and four flags.
 */
public class EquityComparisonBean implements MultiItemEntity {
    private int itemType;
    private String string0;
    private String string1;
    private String string2;
    private String string3;
    private String string4;
    private boolean boolean1;
    private boolean boolean2;
    private boolean boolean3;
    private boolean boolean4;

    public EquityComparisonBean(int itemType, String string0, String string1, String string2, String string3, String string4) {
        this.itemType = itemType;
        this.string0 = string0;
        this.string1 = string1;
        this.string2 = string2;
        this.string3 = string3;
        this.string4 = string4;
    }

    public EquityComparisonBean(int itemType, String string0, boolean boolean1, boolean boolean2, boolean boolean3, boolean boolean4) {
        this.itemType = itemType;
        this.string0 = string0;
        this.boolean1 = boolean1;
        this.boolean2 = boolean2;
        this.boolean3 = boolean3;
        this.boolean4 = boolean4;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    public String getString0() {
        return string0;
    }

    public String getString1() {
        return string1;
    }

    public String getString2() {
        return string2;
    }

    public String getString3() {
        return string3;
    }

    public String getString4() {
        return string4;
    }

    public boolean isBoolean1() {
        return boolean1;
    }

    public boolean isBoolean2() {
        return boolean2;
    }

    public boolean isBoolean3() {
        return boolean3;
    }

    public boolean isBoolean4() {
        return boolean4;
    }
}
