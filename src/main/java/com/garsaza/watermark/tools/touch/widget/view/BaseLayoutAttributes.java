/*
 * Holds a renderable item's placement: center point, per-axis scale and three rotation angles. The
 * copy constructor, copyFrom and setLayoutAttributes copy field by field into fresh EPointF and
 * ScaleF objects, so source and copy never share them. setCenter, by contrast, keeps the caller's
 * point. clone makes a deep copy through a JSON round trip, and compare checks every field by
 * value.
 */
package com.garsaza.watermark.tools.touch.widget.view;

import android.graphics.RectF;

import com.garsaza.watermark.utils.GsonUtils;

/**
 * 数据类，供渲染实体使用
 */
public class BaseLayoutAttributes implements
        ICompare<BaseLayoutAttributes> {
    public float rotationX;
    public float rotationY;
    public float rotation;
    public EPointF center = new EPointF();
    public ScaleF scale = new ScaleF();

    public BaseLayoutAttributes() {
    }

    /**
     * Copies the coordinates and scale into new objects; all rotations stay zero.
     */
    public BaseLayoutAttributes(EPointF normalCenter, ScaleF scale) {
        center = new EPointF(normalCenter.x, normalCenter.y);
        this.scale = new ScaleF(scale.getX(), scale.getY());
    }

    /**
     * Building new EPointF and ScaleF objects keeps later edits to either object from showing up
     * in the other.
     */
    public BaseLayoutAttributes(BaseLayoutAttributes attributes) {
        rotation = attributes.rotation;
        rotationX = attributes.rotationX;
        rotationY = attributes.rotationY;
        EPointF normalizeCenter = attributes.center;
        center = new EPointF(normalizeCenter.x, normalizeCenter.y);
        scale = new ScaleF(attributes.scale.getX(), attributes.scale.getY());
    }

    public void copyFrom(BaseLayoutAttributes layoutAttributes) {
        rotation = layoutAttributes.rotation;
        rotationX = layoutAttributes.rotationX;
        rotationY = layoutAttributes.rotationY;
        EPointF normalizeCenter = layoutAttributes.center;
        center = new EPointF(normalizeCenter.x, normalizeCenter.y);
        scale = new ScaleF(layoutAttributes.scale.getX(), layoutAttributes.scale.getY());
    }

    public RectF getBounds() {
        return new RectF();
    }

    public EPointF getCenter() {
        return center;
    }

    public float getRotation() {
        return rotation;
    }

    public float getRotationX() {
        return rotationX;
    }

    public float getRotationY() {
        return rotationY;
    }

    public ScaleF getScale() {
        return scale;
    }

    /**
     * Stores the given point itself, so later changes to that point also move this center.
     */
    public void setCenter(EPointF normalizeCenter) {
        center = normalizeCenter;
    }

    public void setLayoutAttributes(BaseLayoutAttributes layoutAttributes) {
        rotation = layoutAttributes.rotation;
        rotationX = layoutAttributes.rotationX;
        rotationY = layoutAttributes.rotationY;
        EPointF normalizeCenter = layoutAttributes.center;
        center = new EPointF(normalizeCenter.x, normalizeCenter.y);
        scale = new ScaleF(layoutAttributes.scale.getX(), layoutAttributes.scale.getY());
    }

    public void setRotation(float f) {
        rotation = f;
    }

    public void setRotationX(float f) {
        rotationX = f;
    }

    public void setRotationY(float f) {
        rotationY = f;
    }

    /**
     * Writes into the existing ScaleF instead of keeping the argument, so anyone holding the
     * result of getScale sees the change.
     */
    public void setScale(ScaleF normalizeScale) {
        scale.set(normalizeScale.getX(), normalizeScale.getY());
    }

    @Override
    public BaseLayoutAttributes clone() {
        // Serializing and parsing back with getClass() gives a deep copy whose runtime type
        // matches this object's subclass.
        String source = GsonUtils.toJsonString(this);
        return  (BaseLayoutAttributes) GsonUtils.fromJson(source, getClass());
    }

    @Override
    public boolean compare(BaseLayoutAttributes layoutAttributes) {
        if (layoutAttributes == null) {
            return false;
        }
        // Float fields are compared with exact ==, while center and scale use their own compare.
        if (rotation != layoutAttributes.rotation) {
            return false;
        }
        if (rotationX != layoutAttributes.rotationX) {
            return false;
        }
        if (rotationY != layoutAttributes.rotationY) {
            return false;
        }
        if (!center.compare(layoutAttributes.center)) {
            return false;
        }
        return scale.compare(layoutAttributes.scale);
    }
}
