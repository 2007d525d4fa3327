package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;

/**
 * Stand-in, under Robolectric, for the device's rasteriser when a path is drawn into a bitmap: Robolectric's
 * native graphics (the real one) has no Linux Arm build, and its legacy canvas only records the call. The path
 * (Robolectric keeps it as a java.awt shape) is filled or stroked with the paint's colour, width, cap and join
 * by the JDK's Java2D, at the canvas's translation, into the target bitmap's pixels. Everything else is the
 * legacy canvas.
 */
@Implements(Canvas.class)
public class ShadowPathCanvas extends ShadowLegacyCanvas {

    @Implementation
    @Override
    protected void drawPath(Path path, Paint paint) {
        super.drawPath(path, paint);
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        if (target == null) {
            return;
        }
        Path2D shape = ReflectionHelpers.callInstanceMethod(Shadow.extract(path), "getJavaShape");
        int w = target.getWidth();
        int h = target.getHeight();
        int[] pixels = new int[w * h];
        target.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        g.translate((float) ReflectionHelpers.getField(this, "translateX"), (float) ReflectionHelpers.getField(this, "translateY"));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                paint.isAntiAlias() ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        g.setColor(new Color(paint.getColor(), true));
        if (paint.getStyle() != Paint.Style.STROKE) {
            g.fill(shape);
        }
        if (paint.getStyle() != Paint.Style.FILL) {
            int cap = paint.getStrokeCap() == Paint.Cap.ROUND ? BasicStroke.CAP_ROUND
                    : paint.getStrokeCap() == Paint.Cap.SQUARE ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
            int join = paint.getStrokeJoin() == Paint.Join.ROUND ? BasicStroke.JOIN_ROUND
                    : paint.getStrokeJoin() == Paint.Join.BEVEL ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
            Shape stroke = new BasicStroke(Math.max(1f, paint.getStrokeWidth()), cap, join).createStrokedShape(shape);
            g.fill(stroke);
        }
        g.dispose();
        image.getRGB(0, 0, w, h, pixels, 0, w);
        target.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
