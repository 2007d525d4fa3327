/*
 * Tracks live activities and detects when the app moves between foreground and background. A
 * single instance registers lifecycle callbacks on the Application passed to its first getInstance
 * call. Those callbacks keep a creation-ordered activity list and a count of started activities. A
 * return to the foreground either schedules a clipboard check, which offers a copied link in a
 * popup, or asks the channel screen to refresh. Going to the background stops all downloads
 * through DownloadViewModel.
 */
package com.garsaza.watermark.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.activity.result.OutlineUtils;
import androidx.annotation.NonNull;

import com.garsaza.watermark.MainActivity;
import com.garsaza.watermark.dialog.CopyTipsDialog;
import com.garsaza.watermark.event.FillLinkTextEvent;
import com.garsaza.watermark.event.RefreshChannelListEvent;
import com.garsaza.watermark.event.StartLinkExtractActivityEvent;
import com.garsaza.watermark.tools.extract.ChannelLinkExtractActivity;
import com.garsaza.watermark.tools.extract.LinkExtractActivity;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.utils.ClipboardUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.NetworkUtils;
import com.garsaza.watermark.utils.SharePreUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jetbrains.annotations.NotNull;

public class ActivityStackManager {

    private final static String TAG = "ActivityStackManager";

    private boolean mIsOnBackground = true; // 是否处于后台(fix:启动时,首个activity也会执行OnStart)
    /**
     * Counts activities between onStart and onStop; a fall to 0 is the background signal.
     */
    private int mActivityCount = 0;
    /**
     * Ordered by creation. Entries are added in onActivityCreated and removed in
     * onActivityDestroyed, so the last entry is the newest live activity.
     */
    private List<Activity> activityList = new ArrayList<>();

    private static ActivityStackManager manager;

    private ActivityStackManager(Application context) {
        context.registerActivityLifecycleCallbacks(new ActivityLifeCycle());
        activityList.clear();
    }

    /**
     * Double-checked lazy creation. Only the first call's Application is used, so activities
     * created before that call are never tracked.
     */
    public static ActivityStackManager getInstance(Application context) {
        if (manager == null) {
            synchronized (ActivityStackManager.class) {
                if (manager == null) {
                    manager = new ActivityStackManager(context);
                }
            }
        }
        return manager;
    }

    private CopyTipsDialog copyTipsDialog = null;

    public void checkClipboardDialog(Activity activity, int delayMillis) {
        // new Handler() binds to the calling thread's Looper; the lifecycle callbacks call this on
        // the main thread. The delay postpones the clipboard read.
        new Handler().postDelayed(() -> {
            NetworkUtils.getCGEO();
            String clipText = ClipboardUtil.getClipboardText(activity);
            String url = getUrl(clipText);
            // Only a link that differs from the last one handled goes further, so unchanged
            // clipboard content is offered once even across many returns to the foreground.
            if (url != null && !url.equals(lastUrl)) {
                lastUrl = url;
                // While a dialog is still open, a new link replaces its text instead of opening a
                // second popup.
                if (copyTipsDialog == null) {
                    copyTipsDialog = new CopyTipsDialog(activity);
                    copyTipsDialog.setLinkText(url);
                    copyTipsDialog.setOnAgreementClick(new CopyTipsDialog.OnAgreementClick() {
                        @Override
                        public void onConfirm(String text) {
                            // If the current screen is already LinkExtractActivity, the confirmed
                            // link fills it; from any other screen an event asks for that screen
                            // to be started.
                            if (activity instanceof LinkExtractActivity) {
                                EventBus.getDefault().post(new FillLinkTextEvent(text));
                            } else {
                                EventBus.getDefault().post(new StartLinkExtractActivityEvent(text));
                            }
                        }
                    });
                    XPopup.Builder builder = new XPopup.Builder(activity);
                    Boolean disabled = Boolean.FALSE;
                    OutlineUtils.applyPopupFlags(builder, disabled, false, disabled, disabled)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(true)
                            .setPopupCallback(new SimpleCallback() {
                                @Override
                                public void onDismiss(BasePopupView baseQuickAdapter) {
                                    // Clearing the reference on dismiss, together with
                                    // isDestroyOnDismiss, lets the next new link build a fresh
                                    // dialog.
                                    copyTipsDialog = null;
                                }
                            })
                            .animationDuration(0)
                            .asCustom(copyTipsDialog)
                            .show();
                } else {
                    copyTipsDialog.setLinkText(url);
                }
            }
        }, delayMillis);
    }

    /**
     * Null until the first link is found, so that first link always passes the comparison in
     * checkClipboardDialog.
     */
    private String lastUrl;


    private String getUrl(String clipText) {
        return FileUtils.filterUrl(clipText);
    }

    /**
     * Returns the most recently created activity that is still alive, or null when none is
     * tracked; this need not be the one on screen.
     */
    public Activity getCurrentActivity() {
        if (activityList.size() == 0) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }

    /**
     * 是否有该activity在栈中
     */
    public boolean isAddActivity(Class activity) {
        for (Activity var : activityList) {
            if (var.getClass().getSimpleName().equals(activity.getSimpleName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A non-static inner class, so the callbacks can update the manager's list, counter and flag
     * directly.
     */
    public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            activityList.add(activity);
        }

        @Override
        public void onActivityStarted(@NonNull @NotNull Activity activity) {
            mActivityCount++;
            Log.i(TAG, "onActivityStarted activity = " + activity.getClass().getSimpleName());
            if (mIsOnBackground) { // onStart会在横竖屏幕切换时被调用
                mIsOnBackground = false;
                Log.i(TAG, "mIsOnBackground go foreground");
                // Only the start that moves the app out of the background reaches here. The two
                // link screens schedule a clipboard check 300ms later, but only once
                // check_agreement is stored true. The channel screen asks for its list to be
                // refreshed instead.
                if (activity instanceof MainActivity || activity instanceof LinkExtractActivity) {
                    if (!SharePreUtils.getBoolean("check_agreement", false)) {
                        return;
                    }
                    checkClipboardDialog(activity, 300);
                } else if (activity instanceof ChannelLinkExtractActivity) {
                    EventBus.getDefault().post(new RefreshChannelListEvent());
                }
            }
        }

        @Override
        public void onActivityResumed(@NonNull @NotNull Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Example: A starts (count 1), B starts (2), A stops (1) and nothing changes; B then
            // stops (0) outside a rotation, so the app is marked background and the next start
            // counts as a return.
            mActivityCount--;
            Log.i(TAG, "onActivityStopped activity = " + activity.getClass().getSimpleName());
            // When the last started activity stops, other than for a configuration change, the app
            // counts as in the background and all running downloads are stopped.
            if (mActivityCount == 0 && !activity.isChangingConfigurations()) {
                mIsOnBackground = true;
                Log.i(TAG, "mIsOnBackground go background");
                DownloadViewModel.getInstance().stopAllDownloading();
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            activityList.remove(activity);
            int size = activityList.size();
        }
    }

}
