package com.garsaza.watermark.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in, under Robolectric, for the device's rasteriser where the legacy canvas only records the call: Robolectric's
 * native graphics (the real one) has no Linux Arm build. Drawing a path (Robolectric keeps it as a java.awt shape,
 * filled or stroked with the paint's colour, width, cap and join) or a bitmap's rectangle scaled into another
 * rectangle goes, through the canvas's matrix (translations, scales and rotations, kept across save and restore),
 * into the target bitmap's pixels through the JDK's Java2D. Everything else is the legacy canvas.
 */
@Implements(Canvas.class)
public class ShadowRasterCanvas extends ShadowLegacyCanvas {
    private final Matrix matrix = new Matrix();
    /** The matrix at each save count that save() left. */
    private final Map<Integer, Matrix> saved = new HashMap<>();

    @Implementation
    @Override
    protected void translate(float dx, float dy) {
        super.translate(dx, dy);
        matrix.preTranslate(dx, dy);
    }

    @Implementation
    @Override
    protected void scale(float sx, float sy) {
        super.scale(sx, sy);
        matrix.preScale(sx, sy);
    }

    @Implementation
    @Override
    protected void scale(float sx, float sy, float px, float py) {
        super.scale(sx, sy, px, py);
        matrix.preScale(sx, sy, px, py);
    }

    @Implementation
    protected void rotate(float degrees) {
        matrix.preRotate(degrees);
    }

    @Implementation
    @Override
    protected int save() {
        saved.put(getSaveCount(), new Matrix(matrix));
        return super.save();
    }

    @Implementation
    @Override
    protected void restore() {
        super.restore();
        Matrix before = saved.remove(getSaveCount());
        if (before != null) {
            matrix.set(before);
        }
    }

    @Implementation
    @Override
    protected void drawPath(Path path, Paint paint) {
        super.drawPath(path, paint);
        Path2D shape = ReflectionHelpers.callInstanceMethod(Shadow.extract(path), "getJavaShape");
        raster(paint, g -> {
            g.setColor(new Color(paint.getColor(), true));
            if (paint.getStyle() != Paint.Style.STROKE) {
                g.fill(shape);
            }
            if (paint.getStyle() != Paint.Style.FILL) {
                int cap = paint.getStrokeCap() == Paint.Cap.ROUND ? BasicStroke.CAP_ROUND
                        : paint.getStrokeCap() == Paint.Cap.SQUARE ? BasicStroke.CAP_SQUARE : BasicStroke.CAP_BUTT;
                int join = paint.getStrokeJoin() == Paint.Join.ROUND ? BasicStroke.JOIN_ROUND
                        : paint.getStrokeJoin() == Paint.Join.BEVEL ? BasicStroke.JOIN_BEVEL : BasicStroke.JOIN_MITER;
                g.fill(new BasicStroke(Math.max(1f, paint.getStrokeWidth()), cap, join).createStrokedShape(shape));
            }
        });
    }

    @Implementation
    @Override
    protected void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
        super.drawBitmap(bitmap, src, dst, paint);
        Rect s = src != null ? src : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        BufferedImage image = image(bitmap);
        raster(paint, g -> {
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(image, dst.left, dst.top, dst.right, dst.bottom, s.left, s.top, s.right, s.bottom, null);
        });
    }

    /** Runs the drawing on the target bitmap's pixels, through the canvas's matrix; nothing without a bitmap. */
    private void raster(Paint paint, Consumer<Graphics2D> drawing) {
        Bitmap target = ReflectionHelpers.getField(this, "targetBitmap");
        if (target == null) {
            return;
        }
        BufferedImage image = image(target);
        Graphics2D g = image.createGraphics();
        float[] m = new float[9];
        matrix.getValues(m);
        g.transform(new AffineTransform(m[Matrix.MSCALE_X], m[Matrix.MSKEW_Y], m[Matrix.MSKEW_X], m[Matrix.MSCALE_Y],
                m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y]));
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, paint != null && paint.isAntiAlias()
                ? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
        drawing.accept(g);
        g.dispose();
        int w = target.getWidth();
        int[] pixels = image.getRGB(0, 0, w, target.getHeight(), null, 0, w);
        target.setPixels(pixels, 0, w, 0, 0, w, target.getHeight());
    }

    private static BufferedImage image(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
