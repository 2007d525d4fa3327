/*
 * Image watermark that holds an image path and layout attributes, which are created on first
 * access.
 */
package com.garsaza.watermark.tools.resource;

import com.garsaza.watermark.tools.touch.widget.view.ImageLayoutAttributes;

public class ImageWMark extends WMark {
    private String path;
    private ImageLayoutAttributes layoutAttributes;

    public ImageWMark() {
    }

    /**
     * A new attribute object is created whenever the field is null, even after
     * setLayoutAttributes(null), so this never returns null.
     */
    public ImageLayoutAttributes getLayoutAttributes() {
        if (layoutAttributes == null) {
            layoutAttributes = new ImageLayoutAttributes();
        }
        return layoutAttributes;
    }

    public ImageWMark(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setLayoutAttributes(ImageLayoutAttributes layoutAttributes) {
        this.layoutAttributes = layoutAttributes;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
