/*
 * Measures the soft keyboard and coordinates it with a panel that can take the keyboard's place on
 * screen. An instance built by with() and the bind and set calls holds the activity, edit text,
 * content view and panel. It shows or hides the keyboard and sizes the panel to the last measured
 * keyboard height, which is kept in shared preferences. Keyboard height is the part of the root
 * view below the window's visible display frame, less the soft-button bar height.
 * registerSoftInputChangedListener reports changes in the window's hidden height to every
 * registered listener, and release undoes that and drops the held views.
 */
package com.garsaza.watermark.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.FragmentContainerHelper;

public class KeyboardShowUtils {
    /**
     * Last bottom gap no larger than the navigation bar height. It is subtracted from later gaps
     * so only the keyboard part is reported. It is static, so all instances share it.
     */
    private static int sDecorViewDelta = 0;
    /**
     * Last height sent to listeners; a layout pass notifies only when a new measurement differs
     * from it. Static, so shared by every instance.
     */
    public static int sDecorViewInvisibleHeightPre = 0;
    /**
     * Created on the first registration and reused for later ones; release removes it from the
     * content frame's observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = null;
    /**
     * Heights at or below this many pixels are never saved, and resetOtherLayoutHeight replaces
     * them with the saved height.
     */
    private static final int default_limit_height = 480;
    private EditText mEditText;
    private View mContentView;
    private InputMethodManager mInputManager;// 软件盘管理类
    private ViewGroup mContentContainer;
    private Activity mActivity;
    /**
     * Notified in insertion order; the same listener added twice is called twice.
     */
    private List<OnSoftInputChangedListener> listeners = new ArrayList<>();
    private static final String SHARE_PREFERENCE_NAME = "EmotionKeyboard";
    private static final String SHARE_PREFERENCE_SOFT_INPUT_HEIGHT = "soft_input_height";
    /**
     * Holds the last measured keyboard height under soft_input_height.
     */
    private SharedPreferences sp;

    // 默认键盘高度为787像素高，未保存键盘高度时使用该值
    private final static int default_height = 787;

    /**
     * Private, so instances come only from with().
     */
    private KeyboardShowUtils() {
    }


    /**
     * 绑定键盘所在的Activity
     */
    public static KeyboardShowUtils with(Activity activity) {
        // Each call makes a new instance, so listeners and bound views are not shared between
        // calls.
        KeyboardShowUtils emotionKeyboard = new KeyboardShowUtils();
        emotionKeyboard.mActivity = activity;
        emotionKeyboard.mInputManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);// 输入管理对象
        emotionKeyboard.sp = activity.getSharedPreferences(SHARE_PREFERENCE_NAME, Context.MODE_PRIVATE);
        return emotionKeyboard;
    }

    /**
     * 绑定内容区域，
     * lockContentHeight与unlockContentHeightDelayed配合联用才能防止软键盘遮挡问题
     *
     * @param bindToContent the bind to content
     * @return the KeyboardShowUtils
     */
    public KeyboardShowUtils bindToContent(View bindToContent) {
        // The lock methods cast this view's layout params to LinearLayout.LayoutParams, so the
        // view must sit in a LinearLayout.
        mContentView = bindToContent;
        return this;

    }

    /**
     * 绑定编辑框，点击时弹出软键盘并切回第一页
     *
     * @param editText the edit text
     * @return the KeyboardShowUtils
     */
    public KeyboardShowUtils bindToEditText(final EditText editText, ViewPager vp, FragmentContainerHelper fragmentContainerHelper) {

        mEditText = editText;
        // Focus is taken at bind time, before any touch.
        mEditText.requestFocus();
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts only on ACTION_UP. vp is used without a null check and must be non-null,
                // while the indicator helper may be null.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showSoftInput();
                    vp.setCurrentItem(0, false);
                    if (fragmentContainerHelper != null) {
                        fragmentContainerHelper.handlePageSelected(0);
                    }
                }
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally.
                return false;
            }
        });
        return this;
    }

    /**
     * No validation; returns the same instance.
     */
    public KeyboardShowUtils build() {
        return this;
    }

    /**
     * 将内容区域锁定为当前高度（参数未使用）
     *
     * @param contentHeight 未使用
     */

    public void lockContentHeight(int contentHeight) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
        // Only a weight of exactly 1 is converted. The view is pinned to its current pixel height
        // with zero weight, so the LinearLayout stops resizing it while the window changes.
        if (params.weight == 1.0) {
            params.height = mContentView.getHeight();
            params.weight = 0.0f;
        }
        mContentView.setLayoutParams(params);
    }

    /**
     * 锁定内容高度后，延迟恢复内容区域的权重
     */
    public void unlockContentHeightDelayed() {
        // Posted on mEditText, so bindToEditText must have run first; the body runs 200 ms later.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).weight = 1.0f;
            }
        }, 200L);
    }

    /**
     * 隐藏系统默认键盘
     */
    public void hideSoftInput(EditText _etSearch) {
        // Uses the window token of the given field rather than the bound one.
        mInputManager.hideSoftInputFromWindow(_etSearch.getWindowToken(), 0);
    }

    /**
     * 隐藏系统默认键盘
     */
    private void hideSoftInput() {
        mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Starts from the framework bool config_showNavigationBar, or false if that resource is
     * absent. A readable system property then overrides it: "1" gives false and "0" gives true.
     * Any other value, or a reflection failure, keeps the resource result. If the resource lookup
     * itself throws, the method returns false without reading the property.
     */
    public static boolean checkHuaWeiDeviceHasNavigationBar(Context context) {
        boolean hasNavigationBar;
        try {
            int rid = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
            hasNavigationBar = rid > 0 ? context.getResources().getBoolean(rid) : false;
        } catch (Exception e) {
            return false;
        }
        try {
            // SystemProperties is not public API, so it is reached through reflection.
            Class rc = Class.forName("android.os.SystemProperties");
            Method m = rc.getMethod("get", String.class);
            String result = (String) m.invoke(rc, "qemu.hw.mainkeys");
            if ("1".equals(result)) {
                return false;
            } else if ("0".equals(result)) {
                return true;
            }
        } catch (Exception e) {
            // 读取系统属性失败时使用资源配置的结果
        }

        return hasNavigationBar;
    }


    /**
     * Reads the framework dimen from system resources; returns 0 when the resource is not defined.
     */
    public static int getNavBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId =resources.getIdentifier("navigation_bar_height","dimen", "android");
        //获取NavigationBar的高度
        if (resourceId != 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        return 0;
    }


    // getRealMetrics is only available with API 17 and +
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private int getSoftButtonsBarHeight() {
        // The same DisplayMetrics object is reused, so the usable height is captured before
        // getRealMetrics overwrites it.
        DisplayMetrics metrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int usableHeight = metrics.heightPixels;
        mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int realHeight = metrics.heightPixels;
        // Example: a real height of 2340 and a usable height of 2208 give 132. Equal heights give
        // 0.
        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }


    /**
     * 获取保存的软件盘高度
     *
     * @return 保存的键盘高度，未保存时为默认高度
     */
    public int getKeyBoardHeight() {
        // 第一次，默认使用787像素高
        return sp.getInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, default_height);
    }

    /**
     * 根据是否显示虚拟按键先获取屏幕高度,得到键盘高度,记录并保存
     *
     * @return Height of the keyboard p.
     */
    public int getSupportSoftInputHeight() {
        // Trace: root height 2340 and visible bottom 1400 give 940. If a navigation bar is
        // detected, the virtual bar height is added (for example, 132 gives 1072). The soft-button
        // height is then subtracted (132 gives 940 again).
        Rect r = new Rect();

        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
        int softInputHeight = screenHeight - r.bottom;

        if (checkHuaWeiDeviceHasNavigationBar(mActivity) || isNavigationBarShow()) {
            softInputHeight = screenHeight - r.bottom + getVirtualBarHeigh();
        }
        softInputHeight = softInputHeight - getSoftButtonsBarHeight();

        // A negative result is only logged, and is still returned and checked against the save
        // rules below.
        if (softInputHeight < 0) {
            Log.e("TAG", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }
        //存一份到本地
        if (softInputHeight > default_limit_height) {
            sp.edit().putInt(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT, softInputHeight).apply();
        } else if (getKeyBoardHeight() < default_height) {
            sp.edit().remove(SHARE_PREFERENCE_SOFT_INPUT_HEIGHT).apply();
        }

        return softInputHeight;
    }

    /**
     * Real display height minus the app display height, with getRealMetrics called through
     * reflection. Any reflection failure prints the stack trace and returns 0.
     */
    public int getVirtualBarHeigh() {
        WindowManager windowManager = (WindowManager) mActivity.getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            Class.forName("android.view.Display")
                    .getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(d, realDisplayMetrics);

            return realDisplayMetrics.heightPixels - windowManager.getDefaultDisplay().getHeight();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * 隐藏其他布局，showSoftInput为true时随后弹出软键盘
     *
     * @param showSoftInput the show soft input
     */
    public void hideOtherLayout(boolean showSoftInput) {
        // Both branches collapse the panel to 1 px, not 0. Other methods test getHeight() > 1 to
        // tell an open panel from a collapsed one. With true, the keyboard is requested 100 ms
        // later, but only if the panel was open. Requires setOtherView to have run.
        if (showSoftInput) {
            if (mContentContainer.getHeight() > 1) {
                mContentContainer.getLayoutParams().height = 1;
                mContentContainer.setLayoutParams(mContentContainer.getLayoutParams());

                // 延迟弹出软键盘
                mContentContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftInput();
                    }
                }, 100L);
            }
        } else {
            if (mContentContainer.getHeight() > 1) {
                mContentContainer.getLayoutParams().height = 1;
                mContentContainer.setLayoutParams(mContentContainer.getLayoutParams());
            }
        }
    }

    /**
     * Any difference between the real height and the app display height counts as a shown bar.
     */
    public boolean isNavigationBarShow() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y;
    }

    /**
     * 显示软件盘
     */
    public void showSoftInput() {
        // Does nothing when the keyboard already appears shown or no edit text is bound. The show
        // call is posted so it runs on the view's queue after the focus request.
        if (!isSoftInputShown() && mEditText != null) {
            mEditText.requestFocus();
            mEditText.post(new Runnable() {
                              @Override
                              public void run() {
                                  mInputManager.showSoftInput(mEditText, 0);
                              }
                          }
            );
        }
    }

    /**
     * Always waits 300 ms and then focuses and shows, with no check for an already visible
     * keyboard.
     */
    public void showSoftInput(EditText _etSearch) {
        _etSearch.postDelayed(new Runnable() {
                                 @Override
                                 public void run() {
                                     _etSearch.requestFocus();
                                     mInputManager.showSoftInput(_etSearch, 0);
                                 }
                             }
                , 300);
    }

    /**
     * 是否显示软件盘。
     *
     * @return 显示为true, 隐藏为false
     */

    public boolean isSoftInputShown() {
        Rect r = new Rect();
        // Returns false after release, when the activity reference has been cleared.
        if (mActivity == null) {
            return false;
        }
        mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        int screenHeight = mActivity.getWindow().getDecorView().getRootView().getHeight();
        // This is the same measurement as getSupportSoftInputHeight but without the navigation-bar
        // adjustment. Any positive remainder counts as shown.
        int softInputHeight = screenHeight - r.bottom;

        //减去虚拟按键的高度
        softInputHeight = softInputHeight - getSoftButtonsBarHeight();

        if (softInputHeight < 0) {
            Log.e("TAG", "EmotionKeyboard--Warning: value of softInputHeight is below zero!");
        }

        return softInputHeight > 0;
    }


    /**
     * 将内容区域锁定为当前高度
     */
    public void lockContentHeight() {
        // Null-safe form of the overload above. It updates the params only when it actually
        // changes them.
        if (mContentView != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mContentView.getLayoutParams();
            if (params.weight == 1.0) {
                params.height = mContentView.getHeight();
                params.weight = 0.0f;
                mContentView.setLayoutParams(params);
            }
        }
    }

    /**
     * 设置在软键盘位置显示的其他布局
     *
     * @param otherLayout the other layout
     * @return the KeyboardShowUtils
     */
    public KeyboardShowUtils setOtherView(ViewGroup otherLayout) {
        mContentContainer = otherLayout;
        return this;
    }


    /**
     * 显示隐藏布局，恢复相关设置
     */
    public void showOtherLayout() {
        // Height 1 means hideOtherLayout collapsed the panel. It is resized before the keyboard is
        // hidden, so getSupportSoftInputHeight still measures the open keyboard.
        if (mContentContainer.getHeight() == 1) {
            resetOtherLayoutHeight();
        }
        hideSoftInput();
    }

    /**
     * 按指定高度设置其他View显示高度
     */
    public void resetOtherLayoutHeight(int height) {
        // Example: 300 is at or below 480, so the saved height is used instead (787 when nothing
        // is saved).
        if (height <= default_limit_height) {
            height = getKeyBoardHeight();
        }
        ViewGroup.LayoutParams params = mContentContainer.getLayoutParams();
        params.height = height < 0 ? height * -1 : height;
        mContentContainer.setLayoutParams(params);
    }

    /**
     * 设置其他View显示高度
     */
    public void resetOtherLayoutHeight() {
        // Measures and may save the current keyboard height as a side effect before choosing the
        // panel height.
        int height = getSupportSoftInputHeight();
        if (height <= default_limit_height) {
            height = getKeyBoardHeight();
        }
        ViewGroup.LayoutParams params = mContentContainer.getLayoutParams();
        // Skips setLayoutParams when the height already matches, avoiding a needless relayout.
        if (params.height != height) {
            params.height = height < 0 ? height * -1 : height;
            mContentContainer.setLayoutParams(params);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyBord() {
        // With the panel open, it collapses the panel and shows the keyboard after a delay;
        // otherwise it shows the keyboard at once.
        if (mContentContainer.getHeight() > 1) {
            hideOtherLayout(true);
        } else {
            showSoftInput();
        }
    }

    public interface OnSoftInputChangedListener {
        /**
         * height is the value from getDecorViewInvisibleHeight, 0 when only the navigation bar or
         * nothing is hidden.
         */
        void onSoftInputChanged(int height);
    }

    /**
     * Trace: decor bottom 2340 and visible bottom 2208 give a delta of 132. If that is no more
     * than the navigation bar height, 132 is stored and 0 returned. A later visible bottom of 1268
     * gives 1072, and 1072 - 132 = 940 is reported. A null decor view returns the last reported
     * height.
     */
    public int getDecorViewInvisibleHeight(Window window) {
        final View decorView = window.getDecorView();
        if (decorView == null) {
            return sDecorViewInvisibleHeightPre;
        }
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        int delta = Math.abs(decorView.getBottom() - outRect.bottom);
        if (delta <= getNavBarHeight()) {
            sDecorViewDelta = delta;
            return 0;
        }
        return delta - sDecorViewDelta;
    }

    public void registerSoftInputChangedListener(final Window window, final OnSoftInputChangedListener listener) {
        final int flags = window.getAttributes().flags;
        // The flag is cleared before measuring and is not restored, including by release.
        if ((flags & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        final FrameLayout contentView = window.findViewById(android.R.id.content);
        // The baseline is taken at registration, so the first layout pass notifies only on a real
        // change.
        sDecorViewInvisibleHeightPre = getDecorViewInvisibleHeight(window);
        listeners.add(listener);
        if (onGlobalLayoutListener == null) {
            onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int height = getDecorViewInvisibleHeight(window);
                    // All listeners are called before the baseline is updated to the new height.
                    if (sDecorViewInvisibleHeightPre != height) {
                        for (OnSoftInputChangedListener listener : listeners) {
                            listener.onSoftInputChanged(height);
                        }
                        sDecorViewInvisibleHeightPre = height;
                    }
                }
            };
        }
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }

    /**
     * No-op when the activity is already cleared. Afterwards the views and activity are null, so
     * methods that use them cannot be called on this instance.
     */
    public void release() {
        if (mActivity == null) {
            return;
        }
        FrameLayout fl = mActivity.getWindow().findViewById(android.R.id.content);
        if (onGlobalLayoutListener != null) {
            fl.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        }
        listeners.clear();
        mContentView = null;
        mContentContainer = null;
        mActivity = null;
        mEditText = null;
    }
}
