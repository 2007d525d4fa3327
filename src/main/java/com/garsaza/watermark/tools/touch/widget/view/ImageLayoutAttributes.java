/*
 * Layout state for one image element: it adds a horizontal-reflection flag and an unscaled size to
 * the center and scale kept by BaseLayoutAttributes. getBounds combines size, scale and center
 * into a rectangle. The copy constructor and copyFrom give the copy its own SizeF instance, while
 * setSizeF stores the passed object as is. compare checks the flag, then the size, then the base
 * fields.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.graphics.RectF;

/**
 * 功能布局对象
 */
public class ImageLayoutAttributes extends BaseLayoutAttributes {

    private boolean horizontallyReflected;

    /**
     * 尺寸
     */
    private SizeF sizeF = new SizeF();

    public ImageLayoutAttributes() {
    }

    /**
     * Center and scale are rebuilt from their values, so later changes to the arguments do not
     * move this layout; the size stays empty.
     */
    public ImageLayoutAttributes(EPointF center, ScaleF scale) {
        this.center = new EPointF(center.x, center.y);
        this.scale = new ScaleF(scale.getX(), scale.getY());
    }

    public ImageLayoutAttributes(ImageLayoutAttributes layoutAttrs) {
        super(layoutAttrs);
        horizontallyReflected = layoutAttrs.horizontallyReflected;
        if (layoutAttrs.sizeF == null) {
            layoutAttrs.sizeF = new SizeF();
        } else {
            sizeF = new SizeF(layoutAttrs.sizeF.getWidth(), layoutAttrs.sizeF.getHeight());
        }

    }

    /**
     * 清除SizeF
     */
    public void clearSize() {
        sizeF = new SizeF();
    }

    /**
     * 拷贝方法
     */
    public void copyFrom(ImageLayoutAttributes layoutAttrs) {
        super.copyFrom(layoutAttrs);
        this.horizontallyReflected = layoutAttrs.horizontallyReflected;
        this.sizeF = new SizeF(layoutAttrs.getSizeF());
    }

    /**
     * Scales the stored size and centers it on center, e.g. size 100x50, scale (2,1), center
     * (200,100) gives width 200, height 50 and the rectangle (100,75,300,125).
     */
    @Override
    public RectF getBounds() {
        float width = sizeF.getWidth() * scale.getX();
        float height = sizeF.getHeight() * scale.getY();
        float l = center.x - width / 2;
        float t = center.y - height / 2;
        float r = center.x + width / 2;
        float b = center.y + height / 2;
        return new RectF(l, t, r, b);
    }

    public SizeF getSizeF() {
        // A size with a nonzero width but zero height is replaced by an empty SizeF before it is
        // returned.
        if (sizeF.getWidth() != 0 && sizeF.getHeight() == 0) {
            sizeF = new SizeF();
        }
        return sizeF;
    }

    public boolean isHorizontallyReflected() {
        return horizontallyReflected;
    }

    public void setHorizontallyReflected(boolean horizontallyReflected) {
        this.horizontallyReflected = horizontallyReflected;
    }

    public void setSizeF(SizeF sizeF) {
        this.sizeF = sizeF;
    }

    /**
     * Any argument that is not an ImageLayoutAttributes, including null, compares unequal.
     */
    @Override
    public boolean compare(BaseLayoutAttributes layoutAttrs) {
        if (layoutAttrs instanceof ImageLayoutAttributes) {
            ImageLayoutAttributes imageLayoutAttributes = (ImageLayoutAttributes) layoutAttrs;
            if (horizontallyReflected != imageLayoutAttributes.horizontallyReflected) {
                return false;
            }
            if (!sizeF.compare(imageLayoutAttributes.sizeF)) {
                return false;
            }
            return super.compare(layoutAttrs);
        }
        return false;
    }

}
