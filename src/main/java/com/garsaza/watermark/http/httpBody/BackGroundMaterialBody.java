/*
 * Material list request preset to material type "background", adding color and sid filters to the
 * paging fields it inherits from MaterialBody.
 */
package com.garsaza.watermark.http.httpBody;

public class BackGroundMaterialBody extends MaterialBody{
    private String color;
    private String sid;

    public String getColor() {
        return color;
    }

    public String getSid() {
        return sid;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    private BackGroundMaterialBody(){
        super("background");
    }
    /**
     * Sets the inherited type after super runs, which replaces MaterialBody's default "1".
     */
    public BackGroundMaterialBody(String type, String sid, String color) {
        super("background");
        this.type = type;
        this.sid = sid;
        this.color = color;
    }
}
