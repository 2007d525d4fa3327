/*
 * Immutable trio of a main title, a subtitle and an int icon, all set once in the constructor and
 * exposed only through getters.
 */
package com.garsaza.watermark.bean;

public class StartBean {

    private String mainTitle;
    private String subTitle;
    private int icon;

    public StartBean(String mainTitle, String subTitle, int icon) {
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getMainTitle() {
        return mainTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }
}
