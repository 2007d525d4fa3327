/*
 * Loads the local audio list and drives preview playback for MarkAudioSelectActivity. Loading
 * needs the READ_AUDIO_STORAGE permission. Once it is granted, any cached music list is posted at
 * once as a LocalAudioEvent, and LocalMusicFileManager is asked to scan again using the view. The
 * playback methods all act on the shared MXMAudioPlayerUtils singleton, so starting a new clip
 * replaces the old one. The view is read from viewRef and checked for null before each use,
 * including inside the permission callbacks that run later.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Context;
import android.text.TextUtils;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.bean.LocalAudioBean;
import com.garsaza.watermark.event.audio.LocalAudioEvent;
import com.garsaza.watermark.manager.LocalMusicFileManager;
import com.garsaza.watermark.renderer.media.MXMAudioPlayerUtils;
import com.garsaza.watermark.utils.ApplyPermissionUtil;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.utils.view.DialogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LocalAudioPresenter extends BasePresenter<MarkAudioSelectActivity, BaseModel> {

    public LocalAudioPresenter(MarkAudioSelectActivity view) {
        super(view);
    }


    /**
     * Empty: this presenter reaches its data through LocalMusicFileManager and EventBus rather
     * than a model.
     */
    @Override
    public final void initModel() {

    }

    /**
     * Posting the cached list before the rescan lets the screen fill right away when a previous
     * scan left results.
     */
    public void getLocalAudio(int type, Context context) {
        if (ZPermission.create(context).isGranted("READ_AUDIO_STORAGE")) {
            if (!ListUtils.isEmpty(LocalMusicFileManager.getInstance().getMusicBeanList())) {
                EventBus.getDefault().post(new LocalAudioEvent(LocalMusicFileManager.getInstance().getMusicBeanList()));
            }
            if (viewRef.get() != null) {
                LocalMusicFileManager.getInstance().initLocalMusic(viewRef.get(), true);
            }
        } else {
            // Both permission callbacks dismiss this helper, whichever way the request ends.
            ApplyPermissionUtil applyPermissionUtil = new ApplyPermissionUtil(context, context.getString(R.string.text_read_audio_permission),
                    context.getString(R.string.text_read_audio_tips));
            // The request is made with the application instance. On grant, it runs the same
            // post-then-rescan steps as the already-granted branch.
            ZPermission.create(BaseApplication.instance, "READ_AUDIO_STORAGE").callback(new ZPermission.FullCallback() {
                @Override
                public void onGranted(List<String> permissionsGranted) {
                    applyPermissionUtil.dismissDialog();
                    if (!ListUtils.isEmpty(LocalMusicFileManager.getInstance().getMusicBeanList())) {
                        EventBus.getDefault().post(new LocalAudioEvent(LocalMusicFileManager.getInstance().getMusicBeanList()));
                    }
                    if (viewRef.get() != null) {
                        LocalMusicFileManager.getInstance().initLocalMusic(viewRef.get(), true);
                    }
                }

                @Override
                public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                    applyPermissionUtil.dismissDialog();
                    // Only a permanent denial shows the storage permission dialog; an ordinary
                    // denial just dismisses the helper.
                    if (permissionsDeniedForever.size() > 0) {
                        if (viewRef.get() != null) {
                            DialogUtils.showStoragePermissionDialog(viewRef.get(), viewRef.get().getString(R.string.message_read_audio_error));
                        }
                    }
                }
            }).request();
        }
    }

    /**
     * A null or empty path is ignored. Otherwise the previous clip is released before the new path
     * is set and started, so a new start always begins from a fresh player state.
     */
    public void startPlay(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        MXMAudioPlayerUtils.getInstance().release();
        MXMAudioPlayerUtils.getInstance().setAudioPath(path);
        MXMAudioPlayerUtils.getInstance().start();
    }


    public void pausePlay() {
        MXMAudioPlayerUtils.getInstance().pause();
    }

    /**
     * If the player holds no path, resuming falls back to a fresh start with the given path.
     * Otherwise the loaded clip resumes and the path argument is not used.
     */
    public void resumePlay(String path) {
        if (MXMAudioPlayerUtils.getInstance().getAudioPath() == null) {
            startPlay(path);
        } else {
            MXMAudioPlayerUtils.getInstance().resume();
        }
    }

    public void releaseAudio() {
        MXMAudioPlayerUtils.getInstance().release();
    }

    private boolean isContainsName(List<LocalAudioBean> localAudioBeanList, LocalAudioBean localAudioBean) {
        for (LocalAudioBean audioBean : localAudioBeanList) {
            if (audioBean.getFileName().equals(localAudioBean.getFileName())) {
                return true;
            }
        }
        return false;
    }

    // Appends a two-digit suffix, increasing it until the name is unique in the list
    private void rename(LocalAudioBean localAudioBean, List<LocalAudioBean> localAudioBeanList, String oriName, int index) {
        localAudioBean.setFileName(oriName + "_" + (index < 10 ? "0" + index : index + ""));
        if (!isContainsName(localAudioBeanList, localAudioBean)) {
            return;
        }
        rename(localAudioBean, localAudioBeanList, oriName, index + 1);
    }
}
