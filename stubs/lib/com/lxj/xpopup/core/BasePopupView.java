/*
 * Stand-in for XPopup (com.lxj.xpopup), which no registry serves: the popup base view, written
 * from the app's popups and calls. show() lays the popup over the content frame of the host
 * activity and inflates getImplLayoutId() into it; onCreate() runs once, on the first show, and
 * onDismiss() on each dismiss. There are no animations.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.lxj.xpopup.impl.FullScreenPopupView;
import com.lxj.xpopup.impl.PartShadowPopupView;

/**
 * buildContent picks the content's size and gravity from the subclass type, and show() adds the
 * popup to the activity's android.R.id.content frame, filling it. The created and showing flags
 * keep a repeated show() or dismiss() from doing anything twice. destroy() clears created, so the
 * next show() builds the content again and runs onCreate() again. While the popup is showing,
 * onTouchEvent and dispatchKeyEvent take the touches and the back key.
 */
public abstract class BasePopupView extends FrameLayout {
    private static final String TAG = "BasePopupView";
    /** Translucent black drawn behind the popup when hasShadowBg is set. */
    private static final int SHADOW_COLOR = 0x7F000000;

    /** Options handed over by XPopup.Builder.asCustom(). */
    public PopupInfo popupInfo;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable dismissTask = this::dismiss;
    /** Holds the inflated implementation layout; for a bubble popup it is the BubbleLayout. */
    private ViewGroup container;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
    }

    /** The layout inflated into the popup on its first show; 0 shows an empty popup. */
    protected int getImplLayoutId() {
        return 0;
    }

    /** Called once after the implementation layout is inflated. */
    protected void onCreate() {
    }

    /** Called each time the popup is dismissed. */
    protected void onDismiss() {
    }

    protected void onDestroy() {
    }

    public BasePopupView show() {
        if (showing) {
            return this;
        }
        if (popupInfo == null) {
            popupInfo = new PopupInfo();
        }
        Activity activity = findActivity(getContext());
        if (activity == null) {
            activity = findActivity(popupInfo.context);
        }
        if (activity == null || activity.isFinishing()) {
            Log.w(TAG, "no running activity to show the popup in");
            return this;
        }
        ViewGroup parent = activity.findViewById(android.R.id.content);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        boolean first = !created;
        if (first) {
            buildContent();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? SHADOW_COLOR : Color.TRANSPARENT);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (this instanceof PartShadowPopupView && popupInfo.atView != null) {
            // The popup and its shadow start under the anchor view.
            int[] anchor = new int[2];
            int[] frame = new int[2];
            popupInfo.atView.getLocationInWindow(anchor);
            parent.getLocationInWindow(frame);
            params.topMargin = Math.max(0, anchor[1] - frame[1] + popupInfo.atView.getHeight());
        }
        parent.addView(this, params);
        showing = true;
        handler.removeCallbacks(dismissTask);
        if (first) {
            created = true;
            onCreate();
        }
        takeFocus();
        // Only onShow is called here. XPopup's own show also calls the callback's beforeShow and,
        // after creation, onCreated, which this stub never calls.
        if (popupInfo.callback != null) {
            popupInfo.callback.onShow(this);
        }
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        handler.removeCallbacks(dismissTask);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // XPopup plays its dismiss animation first and calls onDismiss and the callback only after
        // it ends. This stub calls them at once, inside dismiss().
        onDismiss();
        if (popupInfo.callback != null) {
            popupInfo.callback.onDismiss(this);
        }
        if (popupInfo.isDestroyOnDismiss) {
            destroy();
        }
    }

    public void delayDismiss(long delay) {
        handler.removeCallbacks(dismissTask);
        handler.postDelayed(dismissTask, delay);
    }

    public void toggle() {
        if (showing) {
            dismiss();
        } else {
            show();
        }
    }

    public boolean isShow() {
        return showing;
    }

    /** Releases the popup: it is taken off the screen, onDestroy() runs and its content is dropped. */
    public void destroy() {
        handler.removeCallbacks(dismissTask);
        showing = false;
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        onDestroy();
        if (container != null) {
            container.removeAllViews();
        }
        removeAllViews();
        container = null;
        created = false;
    }

    private void buildContent() {
        removeAllViews();
        FrameLayout.LayoutParams params;
        if (this instanceof BubbleAttachPopupView) {
            container = ((BubbleAttachPopupView) this).l;
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        } else {
            container = new FrameLayout(getContext());
            if (this instanceof FullScreenPopupView) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            } else if (this instanceof BottomPopupView) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            } else if (this instanceof PartShadowPopupView) {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP);
            } else {
                params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            }
        }
        if (container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        addView(container, params);
        int layoutId = getImplLayoutId();
        if (layoutId != 0) {
            View impl = LayoutInflater.from(getContext()).inflate(layoutId, container, false);
            container.addView(impl);
        }
    }

    private void takeFocus() {
        if (!popupInfo.isRequestFocus) {
            return;
        }
        setFocusableInTouchMode(true);
        requestFocus();
        if (popupInfo.autoFocusEditText || popupInfo.autoOpenSoftInput) {
            EditText editText = findEditText(this);
            if (editText != null) {
                editText.requestFocus();
                if (popupInfo.autoOpenSoftInput) {
                    InputMethodManager imm = (InputMethodManager) getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
            }
        }
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this instanceof BubbleAttachPopupView && container != null) {
            placeBubble();
        }
    }

    /** Puts the bubble under its anchor view (above it when there is no room below). */
    private void placeBubble() {
        View anchor = popupInfo == null ? null : popupInfo.atView;
        if (anchor == null) {
            return;
        }
        int w = container.getMeasuredWidth();
        int h = container.getMeasuredHeight();
        int[] at = new int[2];
        int[] me = new int[2];
        anchor.getLocationInWindow(at);
        getLocationInWindow(me);
        int ax = at[0] - me[0];
        int ay = at[1] - me[1];
        int x;
        if (popupInfo.isCenterHorizontal) {
            x = ax + (anchor.getWidth() - w) / 2;
        } else if (ax + w <= getWidth()) {
            x = ax;
        } else {
            x = ax + anchor.getWidth() - w;
        }
        x = Math.max(0, Math.min(x, getWidth() - w));
        int y = ay + anchor.getHeight();
        if (y + h > getHeight()) {
            y = ay - h;
        }
        y = Math.max(0, y);
        container.layout(x, y, x + w, y + h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showing) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !isOnContent(event)) {
            if (popupInfo.dismissOnTouchOutside) {
                dismiss();
            }
            // A touch-through popup lets the views under it have the touch.
            return !(popupInfo.isTouchThrough || popupInfo.isClickThrough);
        }
        return true;
    }

    private boolean isOnContent(MotionEvent event) {
        if (container == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        return x >= container.getLeft() && x < container.getRight()
                && y >= container.getTop() && y < container.getBottom();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (showing && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // XPopup first asks the callback's onBackPressed and keeps the popup open when it
            // returns true. This stub dismisses without asking the callback.
            if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()
                    && popupInfo.dismissOnBackPressed) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
