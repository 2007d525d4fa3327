/*
 * Holds the watermark views in a list whose order is both draw order and reverse hit-test order,
 * so the last view added is drawn on top and is asked first about touches. Touch events arrive
 * from TouchSystem.onTouch while the subclass's lock is held. The view whose frame is shown gets
 * the first chance, then the others from top to bottom. Taps pick a view by its frame zone, and
 * select and hideAllFrame move the shown frame. Views reach the host only through one shared
 * RendererViewProxy, which maps their size queries and redraw requests onto the abstract methods a
 * subclass supplies.
 */
package com.garsaza.watermark.tools.touch;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import com.garsaza.watermark.tools.resource.ImageWMark;
import com.garsaza.watermark.tools.resource.WMark;
import com.garsaza.watermark.tools.touch.widget.view.CoolView;
import com.garsaza.watermark.tools.touch.widget.view.EPointF;
import com.garsaza.watermark.tools.touch.widget.view.ImageAnimationView;
import com.garsaza.watermark.tools.touch.widget.view.ImageTouchListener;
import com.garsaza.watermark.tools.touch.widget.view.SmartView;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * @Description: 贴纸系统，负责发送点击事件给 view；拦截点击，处理 view 间的状态切换
 */


public abstract class MarkSystem extends TouchSystem {
    private static final String TAG = "MarkSystem";
    /**
     * One proxy shared by every view created here; each redraw request it receives ends in this
     * class's invalidate.
     */
    private RendererViewProxy mViewProxy;

    /**
     * Index order is draw order: index 0 is painted first and lowest, the last element is painted
     * on top.
     */
    public final ArrayList<SmartView> views = new ArrayList();
    /**
     * Set by the proxy when a view calls notifyShowFrame; draw paints this frame after all views
     * so no view covers it.
     */
    public CoolView frameView;

    public MarkSystem(Context context) {
        super(context);
        mViewProxy = new RendererViewProxy();
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Masking with 0xFF keeps only the action code and drops the pointer index bits carried by
        // multi-touch events.
        int action = event.getAction() & 0xFF;
        if (action == MotionEvent.ACTION_UP) {
            Log.i(TAG, "'");
        }
        // The framed view is offered the event first so its handles still respond where another
        // view overlaps it.
        SmartView showView = getShowView();
        if (showView != null) {
            if (showView.onTouchEvent(event)) {
                return true;
            }
        }
        // Walking from the end lets the topmost view win; the framed view is skipped because it
        // has already declined.
        for (int i = views.size() - 1; i >= 0; i--) {
            SmartView view = views.get(i);
            if (view == showView) {
                continue;
            }
            if (view != null) {
                if (view.onTouchEvent(event)) {
                    return true;
                }
            }
        }
        return onUnhandledTouch(event);
    }

    /**
     * Builds an image view centered in the render area and puts it on top of the stack; the view's
     * constructor loads the bitmap and writes its display size into the mark's layout.
     */
    public void addImageWatermark(String path, ImageTouchListener listener) {
        ImageWMark imageWMark = new ImageWMark(path);
        imageWMark.getLayoutAttributes().setCenter(new EPointF(getCenterX(), getCenterY()));
        ImageAnimationView imageAnimationView = new ImageAnimationView(context,
                imageWMark, mViewProxy);
        imageAnimationView.setViewListener(listener);
        // Links the mark to its view, which delImageWatermark and select rely on to find the view
        // from the mark.
        imageWMark.setCoolView(imageAnimationView);
        imageAnimationView.onAttachedToWindow();
        views.add(imageAnimationView);
        invalidate();
    }

    @Override
    public final boolean handleTap(MotionEvent event) {
        // Runs from the gesture detector after onTouch has released its lock, so this lock is not
        // nested inside the dispatch lock.
        lock();
        try {
            SmartView showView = getShowView();
            if (showView != null) {
                // A tap on the framed view's buttons is consumed here and never falls through to
                // select a view beneath it.
                boolean handled = showView.isShowFrame() && showView.inButton(event);
                if (handled) {
                    return true;
                }
            }
            for (int i = views.size() - 1; i >= 0; i--) {
                SmartView view = views.get(i);
                boolean handled;
                // A tap inside an already framed view is consumed without calling onSelect again;
                // only a view that is not framed gets onSelect.
                if (view.isShowFrame()) {
                    handled = view.inFrameZone(event);
                } else {
                    handled = view.inFrameZone(event);
                    if (handled) {
                        view.onSelect();
                    }
                }
                if (handled) {
                    return true;
                }
            }
            // Returning false makes TouchSystem.onSingleTap report a blank click.
            return false;
        } finally {
            unlock();
        }
    }

    /**
     * Matches by identity against the mark's linked view, releases it before removing it, and
     * stops at the first match; with no match the list is untouched but a redraw still happens.
     */
    public void delImageWatermark(WMark mark) {
        Iterator<SmartView> iterator = views.iterator();
        while (iterator.hasNext()) {
            CoolView v = iterator.next();
            if (mark.getCoolView() == v) {
                v.release();
                iterator.remove();
                break;
            }
        }
        invalidate();
    }

    public abstract void invalidate();
    public abstract int getViewWidth();
    public abstract int getViewHeight();
    public abstract int getCenterX();
    public abstract int getCenterY();

    // 没有 view 处理触摸事件时调用
    public boolean onUnhandledTouch(MotionEvent event) {
        // Consumes nothing by default; subclasses can override it to react to touches that fall
        // outside every view.
        return false;
    }

    /**
     * Views are painted in list order, then frameView's frame is painted on top when needShowFrame
     * is true.
     */
    public final void draw(Canvas canvas, boolean needShowFrame) {
        for (SmartView v : views) {
            v.draw(canvas);
        }
        if (needShowFrame) {
            if (frameView != null) {
                frameView.drawShowFrame(canvas);
            }
        }
    }

    /**
     * Returns the first view in list order whose frame is shown, or null when no view is framed.
     */
    public SmartView getShowView() {
        for (SmartView v : views) {
            if (v.isShowFrame()) {
                return v;
            }
        }
        return null;
    }

    /**
     * Clears frames under the lock but redraws only after releasing it, through the proxy, which
     * forwards to invalidate.
     */
    public void hideAllFrame() {
        lock();
        try {
            for (SmartView v : views) {
                v.setShowFrame(false);
            }
        } finally {
            unlock();
        }
        mViewProxy.invalidate();
    }

    /**
     * Does nothing for a null mark or a mark with no view, and returns without a redraw if that
     * view is already framed; otherwise it clears every listed view's frame first, so afterwards
     * only the mark's view is framed.
     */
    public void select(WMark mark) {
        if (mark != null && mark.getCoolView() != null) {
            if (mark.getCoolView().isShowFrame()) {
                return;
            }
            for (SmartView v : views) {
                v.setShowFrame(false);
            }
            mark.getCoolView().setShowFrame(true);
            invalidate();
        }
    }

    /**
     * Adapter handed to each view: width and measured width both report getViewWidth, both heights
     * report getViewHeight, and both redraw calls end in MarkSystem.invalidate.
     */
    public class RendererViewProxy implements CoolView.CoolViewListener {

        private RendererViewProxy() {
        }

        @Override
        public int getWidth() {
            return getViewWidth();
        }

        @Override
        public int getHeight() {
            return getViewHeight();
        }

        @Override
        public int getMeasuredWidth() {
            return getViewWidth();
        }

        @Override
        public int getMeasuredHeight() {
            return getViewHeight();
        }

        @Override
        public void postInvalidate() {
            invalidate();
        }

        @Override
        public void invalidate() {
            MarkSystem.this.invalidate();
        }

        @Override
        public void drawShowFrame(CoolView view) {
            // Only records the view; the frame itself is painted later by draw.
            frameView = view;
        }
    }
}
