package com.garsaza.watermark.bean;

/**
 * One tool of the Tools tab: its shown name, which also picks its screen, and its icon resource.
 */
public class ToolBean {

    private String name;
    private int icon;

    public ToolBean(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
