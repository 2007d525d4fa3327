/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: a FrameLayout that draws a
 * rounded bubble with a pointer on its bottom edge behind its children. The pointer is
 * lookLength high and starts lookPosition pixels from the left edge (centred while unset);
 * the arrow radii round the pointer's corners. Written from the app's calls.
 */
package com.lxj.xpopup.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BubbleLayout extends FrameLayout {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF body = new RectF();
    private final int basePaddingLeft;
    private final int basePaddingTop;
    private final int basePaddingRight;
    private final int basePaddingBottom;

    private int lookLength;
    private int lookPosition = -1;
    private int bubbleRadius;
    private int bubbleColor = Color.WHITE;
    private int borderSize;
    private int borderColor = Color.BLACK;
    private int arrowTopLeftRadius;
    private int arrowTopRightRadius;
    private int arrowDownLeftRadius;
    private int arrowDownRightRadius;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        lookLength = (int) (10 * density + 0.5f);
        bubbleRadius = (int) (8 * density + 0.5f);
        basePaddingLeft = getPaddingLeft();
        basePaddingTop = getPaddingTop();
        basePaddingRight = getPaddingRight();
        basePaddingBottom = getPaddingBottom();
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        setWillNotDraw(false);
        updatePadding();
    }

    public void setLookLength(int lookLength) {
        this.lookLength = lookLength;
        updatePadding();
    }

    public void setLookPosition(int lookPosition) {
        this.lookPosition = lookPosition;
        invalidate();
    }

    public void setBubbleRadius(int bubbleRadius) {
        this.bubbleRadius = bubbleRadius;
        invalidate();
    }

    public void setBubbleColor(int bubbleColor) {
        this.bubbleColor = bubbleColor;
        invalidate();
    }

    public void setBubbleBorderSize(int borderSize) {
        this.borderSize = borderSize;
        updatePadding();
    }

    public void setBubbleBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    public void setArrowTopLeftRadius(int radius) {
        arrowTopLeftRadius = radius;
        invalidate();
    }

    public void setArrowTopRightRadius(int radius) {
        arrowTopRightRadius = radius;
        invalidate();
    }

    public void setArrowDownLeftRadius(int radius) {
        arrowDownLeftRadius = radius;
        invalidate();
    }

    public void setArrowDownRightRadius(int radius) {
        arrowDownRightRadius = radius;
        invalidate();
    }

    /** Keeps the children off the border and the pointer. */
    private void updatePadding() {
        int look = Math.max(0, lookLength);
        setPadding(basePaddingLeft + borderSize, basePaddingTop + borderSize,
                basePaddingRight + borderSize, basePaddingBottom + borderSize + look);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        int look = Math.max(0, Math.min(lookLength, h / 2));
        float half = borderSize / 2f;
        body.set(half, half, w - half, h - look - half);
        float radius = Math.min(bubbleRadius, Math.min(body.width(), body.height()) / 2f);

        fillPaint.setColor(bubbleColor);
        canvas.drawRoundRect(body, radius, radius, fillPaint);
        path.reset();
        path.addRoundRect(body, radius, radius, Path.Direction.CW);
        if (look > 0) {
            float baseWidth = look * 2f;
            float left = lookPosition < 0 ? (w - baseWidth) / 2f : lookPosition;
            left = Math.max(radius, Math.min(left, w - radius - baseWidth));
            Path pointer = new Path();
            pointer.moveTo(left, body.bottom - 1);
            pointer.lineTo(left + baseWidth / 2f, h - half);
            pointer.lineTo(left + baseWidth, body.bottom - 1);
            pointer.close();
            int pointerRadius = Math.max(Math.max(arrowTopLeftRadius, arrowTopRightRadius),
                    Math.max(arrowDownLeftRadius, arrowDownRightRadius));
            fillPaint.setPathEffect(pointerRadius > 0 ? new CornerPathEffect(pointerRadius) : null);
            canvas.drawPath(pointer, fillPaint);
            fillPaint.setPathEffect(null);
            path.op(pointer, Path.Op.UNION);
        }
        if (borderSize > 0) {
            borderPaint.setStrokeWidth(borderSize);
            borderPaint.setColor(borderColor);
            canvas.drawPath(path, borderPaint);
        }
    }
}
