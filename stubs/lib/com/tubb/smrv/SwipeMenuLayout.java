/*
 * Stand-in for SwipeMenu (com.tubb.smrv), which no registry serves: a row whose content view can be
 * swiped sideways to show the menu beside it. The children are told apart by their ids
 * (smContentView, smMenuViewRight, smMenuViewLeft), else the first child is the content and the
 * second the right-hand menu. A swipe past half the menu's width opens it, a shorter one closes
 * it; a tap on the content of an open row closes the menu.
 */
package com.tubb.smrv;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tubb.smrv.listener.SwipeSwitchListener;

public class SwipeMenuLayout extends FrameLayout {
    private static final int CLOSED = 0;
    private static final int OPENING = 1;
    private static final int OPEN = 2;
    private static final int CLOSING = 3;
    private static final int DURATION = 250;

    private final int touchSlop;
    private View contentView;
    private View menuRight;
    private View menuLeft;
    private boolean swipeEnable = true;
    private SwipeSwitchListener swipeListener;
    private ValueAnimator animator;
    private int state = CLOSED;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    public void setSwipeListener(SwipeSwitchListener swipeListener) {
        this.swipeListener = swipeListener;
    }

    public void smoothCloseMenu() {
        animateTo(0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            String name = idName(child);
            if ("smContentView".equals(name)) {
                contentView = child;
            } else if ("smMenuViewRight".equals(name)) {
                menuRight = child;
            } else if ("smMenuViewLeft".equals(name)) {
                menuLeft = child;
            }
        }
        if (contentView == null && getChildCount() > 0) {
            contentView = getChildAt(0);
        }
        if (menuRight == null && menuLeft == null && getChildCount() > 1) {
            menuRight = getChildAt(1);
        }
    }

    private String idName(View view) {
        if (view.getId() == View.NO_ID) {
            return null;
        }
        try {
            return getResources().getResourceEntryName(view.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        if (menuRight != null) {
            menuRight.layout(width, 0, width + menuRight.getMeasuredWidth(), height);
        }
        if (menuLeft != null) {
            menuLeft.layout(-menuLeft.getMeasuredWidth(), 0, 0, height);
        }
    }

    private int rightWidth() {
        return menuRight == null ? 0 : menuRight.getMeasuredWidth();
    }

    private int leftWidth() {
        return menuLeft == null ? 0 : menuLeft.getMeasuredWidth();
    }

    private boolean isOnContent(MotionEvent event) {
        float x = event.getX() + getScrollX();
        return x >= 0 && x < getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                // A touch on the content of an open row is kept here, to close the menu.
                return getScrollX() != 0 && isOnContent(event);
            case MotionEvent.ACTION_MOVE:
                if (startsDrag(event)) {
                    lastX = event.getX();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent event) {
        if (dragging || !swipeEnable) {
            return dragging;
        }
        float dx = event.getX() - downX;
        float dy = event.getY() - downY;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            if (animator != null) {
                animator.cancel();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = event.getY();
                dragging = false;
                super.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startsDrag(event)) {
                    // The press turns into a swipe, so it must not end as a click.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int x = (int) (getScrollX() - (event.getX() - lastX));
                    lastX = event.getX();
                    moveTo(Math.max(-leftWidth(), Math.min(x, rightWidth())));
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int x = getScrollX();
                    if (x > 0 && x > rightWidth() / 2) {
                        animateTo(rightWidth());
                    } else if (x < 0 && -x > leftWidth() / 2) {
                        animateTo(-leftWidth());
                    } else {
                        animateTo(0);
                    }
                    return true;
                }
                if (getScrollX() != 0 && event.getActionMasked() == MotionEvent.ACTION_UP
                        && isOnContent(event)) {
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    smoothCloseMenu();
                    return true;
                }
                return super.onTouchEvent(event);
            default:
                return super.onTouchEvent(event);
        }
    }

    private void animateTo(int target) {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (getScrollX() == target) {
            return;
        }
        animator = ValueAnimator.ofInt(getScrollX(), target);
        animator.setDuration(DURATION);
        animator.addUpdateListener(animation -> moveTo((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** Scrolls the row to x (positive shows the right menu) and tells the listener what changed. */
    private void moveTo(int x) {
        if (x == getScrollX()) {
            return;
        }
        scrollTo(x, 0);
        int full = x > 0 ? rightWidth() : leftWidth();
        if (x == 0) {
            if (state != CLOSED) {
                if (state == OPEN) {
                    state = CLOSING;
                    notifyListener(CLOSING);
                }
                state = CLOSED;
                notifyListener(CLOSED);
            }
        } else if (Math.abs(x) >= full) {
            if (state != OPEN) {
                if (state == CLOSED) {
                    state = OPENING;
                    notifyListener(OPENING);
                }
                state = OPEN;
                notifyListener(OPEN);
            }
        } else if (state == CLOSED) {
            state = OPENING;
            notifyListener(OPENING);
        } else if (state == OPEN) {
            state = CLOSING;
            notifyListener(CLOSING);
        }
    }

    private void notifyListener(int newState) {
        if (swipeListener == null) {
            return;
        }
        switch (newState) {
            case OPENING:
                swipeListener.beginMenuOpened(this);
                break;
            case OPEN:
                swipeListener.endMenuOpened(this);
                break;
            case CLOSING:
                swipeListener.beginMenuClosed(this);
                break;
            default:
                swipeListener.endMenuClosed(this);
                break;
        }
    }
}
