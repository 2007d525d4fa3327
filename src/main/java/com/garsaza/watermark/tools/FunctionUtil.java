/*
 * Static helpers that open an image or video picker, or report success for a storage write, once
 * the matching ZPermission key is granted. Each checked method tests its key first and continues
 * at once if it is granted. Otherwise it builds an ApplyPermissionUtil, stores it in the static
 * field and requests the key; the callback dismisses that helper's dialog, then either continues
 * or, when the first denied list is not empty, shows a storage dialog. The write checks skip
 * permissions entirely on Android Q and above. Picking launches a selection activity, registers a
 * static selection callback, and on a pick forwards the path and posts a finish event on EventBus.
 */
package com.garsaza.watermark.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.event.pictureSelect.PictureSelectFinishEvent;
import com.garsaza.watermark.event.pictureSelect.VideoSelectFinishEvent;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.pictureSelect.MarkPictureSelectActivity;
import com.garsaza.watermark.pictureSelect.MarkVideoSelectActivity;
import com.garsaza.watermark.pictureSelect.PictureSelectCallBack;
import com.garsaza.watermark.pictureSelect.VideoSelectCallBack;
import com.garsaza.watermark.utils.ApplyPermissionUtil;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.utils.view.DialogUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds no instance state; all members are static.
 */
public class FunctionUtil {

    /**
     * This holds only the helper from the most recent request. Each result callback dismisses
     * the helper of its own request, not whatever this field holds when it runs.
     */
    private static ApplyPermissionUtil applyPermissionUtil;

    /**
     * Returns the helper from the latest request that needed one, or null if no such request has
     * run; it may belong to a request that has already finished.
     */
    public static ApplyPermissionUtil getApplyPermissionUtil(){
        return applyPermissionUtil;
    }

    /**
     * Opens the picker without any permission check; getImage is the checked path and calls this
     * only after a grant.
     */
    public static void pickImage(Activity activity, SelectListener listener) {
        selectImage(activity, listener);
    }

    /**
     * Opens the video picker unchecked; getVideo calls this after READ_VIDEO_STORAGE is granted.
     */
    public static void pickVideo(Activity activity, SelectListener listener) {
        selectVideo(activity, listener);
    }


    /**
     * If the key is granted, the picker opens now; otherwise the request runs and the picker opens
     * only from onGranted.
     */
    public static void getImage(Activity activity, SelectListener listener) {
        if (ZPermission.create(activity).isGranted("READ_IMAGES_STORAGE")) {
            selectImage(activity, listener);
        } else {
            // The title and tip strings for this request come from the image-reading resources.
            final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_read_image_permission), activity.getString(R.string.text_read_images_tips));
            applyPermissionUtil = permissionUtil;
            // The request is built on the application instance, while the granted check above used
            // the activity.
            ZPermission.create(BaseApplication.instance, "READ_IMAGES_STORAGE").callback(new ZPermission.FullCallback() {
                @Override
                public void onDenied(List<String> permissions, List<String> deniedForeverPermissions) {
                    permissionUtil.dismissDialog();
                    // The storage dialog appears only when the first list passed to onDenied is
                    // not empty; otherwise the denial is silent apart from dismissing the helper.
                    if (permissions.size() > 0) {
                        DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_read_image_error));
                    }
                }

                @Override
                public void onGranted(List<String> permissions) {
                    permissionUtil.dismissDialog();
                    // Goes through pickImage, so the permission is not checked a second time.
                    pickImage(activity,listener);
                }
            }).request();
        }
    }

    public static void getVideo(Activity activity, SelectListener listener) {
        // Same flow as getImage, with the READ_VIDEO_STORAGE key and video strings, ending in
        // pickVideo.
        if (ZPermission.create(activity).isGranted("READ_VIDEO_STORAGE")) {
            selectVideo(activity, listener);
        } else {
            final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_read_video_permission), activity.getString(R.string.text_read_video_tips));
            applyPermissionUtil = permissionUtil;
            ZPermission.create(BaseApplication.instance, "READ_VIDEO_STORAGE").callback(new ZPermission.FullCallback() {
                @Override
                public void onDenied(List<String> deniedForeverPermissions, List<String> deniedForeverPermissions2) {
                    permissionUtil.dismissDialog();
                    // As in getImage, only the size of the first list decides whether the dialog
                    // appears.
                    if(deniedForeverPermissions.size()>0){
                        DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_read_video_error));
                    }
                }

                @Override
                public void onGranted(List<String> permissions) {
                    permissionUtil.dismissDialog();
                    pickVideo(activity,listener);
                }
            }).request();
        }
    }

    public static void getWriteAudioPermission(Activity activity, PermissionListener listener) {
        // From Android Q (API 29) on, success is reported at once with no check or request; below
        // it, the WRITE_AUDIO_STORAGE key is checked and, if needed, requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listener.onSuccess();
        } else {
            if (ZPermission.create(activity).isGranted("WRITE_AUDIO_STORAGE")) {
                listener.onSuccess();
            } else {
                // Only this branch creates a helper and replaces the static field; the Q path and
                // the already-granted path leave the field untouched.
                final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_write_audio_permission), activity.getString(R.string.text_write_audio_tips));
                applyPermissionUtil = permissionUtil;
                ZPermission.create(BaseApplication.instance, "WRITE_AUDIO_STORAGE").callback(new ZPermission.FullCallback() {
                    @Override
                    public void onDenied(List<String> deniedForeverPermissions, List<String> deniedForeverPermissions2) {
                        permissionUtil.dismissDialog();
                        if(deniedForeverPermissions.size()>0){
                            DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_write_audio_error));
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions) {
                        permissionUtil.dismissDialog();
                        // On this path, listener.onSuccess runs from the permission callback; on
                        // the other two paths, it runs directly inside this method.
                        listener.onSuccess();
                    }
                }).request();
            }
        }
    }

    /**
     * Same structure as getWriteAudioPermission, with the WRITE_IMAGES_STORAGE key and the
     * image-write strings.
     */
    public static void getWriteImagePermission(Activity activity, PermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listener.onSuccess();
        } else {
            if (ZPermission.create(activity).isGranted("WRITE_IMAGES_STORAGE")) {
                listener.onSuccess();
            } else {
                final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_write_image_permission), activity.getString(R.string.text_write_images_tips));
                applyPermissionUtil = permissionUtil;
                ZPermission.create(BaseApplication.instance, "WRITE_IMAGES_STORAGE").callback(new ZPermission.FullCallback() {
                    @Override
                    public void onDenied(List<String> deniedForeverPermissions, List<String> deniedForeverPermissions2) {
                        permissionUtil.dismissDialog();
                        if(deniedForeverPermissions.size()>0){
                            DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_write_image_error));
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions) {
                        permissionUtil.dismissDialog();
                        listener.onSuccess();
                    }
                }).request();
            }
        }
    }

    /**
     * Same structure as getWriteAudioPermission, with the WRITE_TEXT_STORAGE key and the
     * text-write strings.
     */
    public static void getWriteTextPermission(Activity activity, PermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listener.onSuccess();
        } else {
            if (ZPermission.create(activity).isGranted("WRITE_TEXT_STORAGE")) {
                listener.onSuccess();
            } else {
                final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_write_text_permission), activity.getString(R.string.text_write_text_tips));
                applyPermissionUtil = permissionUtil;
                ZPermission.create(BaseApplication.instance, "WRITE_TEXT_STORAGE").callback(new ZPermission.FullCallback() {
                    @Override
                    public void onDenied(List<String> deniedForeverPermissions, List<String> deniedForeverPermissions2) {
                        permissionUtil.dismissDialog();
                        if(deniedForeverPermissions.size()>0){
                            DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_write_text_error));
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions) {
                        permissionUtil.dismissDialog();
                        listener.onSuccess();
                    }
                }).request();
            }
        }
    }

    /**
     * Same structure as getWriteAudioPermission, with the WRITE_VIDEO_STORAGE key and the
     * video-write strings.
     */
    public static void getWriteVideoPermission(final Activity activity, final PermissionListener listener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            listener.onSuccess();
        } else {
            if (ZPermission.create(activity).isGranted("WRITE_VIDEO_STORAGE")) {
                listener.onSuccess();
            } else {
                final ApplyPermissionUtil permissionUtil = new ApplyPermissionUtil(activity, activity.getString(R.string.text_write_video_permission), activity.getString(R.string.text_write_video_tips));
                applyPermissionUtil = permissionUtil;
                ZPermission.create(BaseApplication.instance, "WRITE_VIDEO_STORAGE").callback(new ZPermission.FullCallback() {
                    @Override
                    public void onDenied(List<String> deniedForeverPermissions, List<String> deniedForeverPermissions2) {
                        permissionUtil.dismissDialog();
                        if(deniedForeverPermissions.size()>0){
                            DialogUtils.showStoragePermissionDialog(activity, activity.getString(R.string.message_write_video_error));
                        }
                    }

                    @Override
                    public void onGranted(List<String> permissions) {
                        permissionUtil.dismissDialog();
                        listener.onSuccess();
                    }
                }).request();
            }
        }
    }

    private static void selectImage(Activity activity, SelectListener listener) {
        // The directory from KeepFileLocalManager is passed to MarkPictureSelectActivity as the
        // target_dir extra; the video picker gets no such extra.
        String targetDir = KeepFileLocalManager.getInstance().findCommonImageDir();
        Intent intent = new Intent(activity, MarkPictureSelectActivity.class);
        intent.putExtra("target_dir", targetDir);
        activity.startActivity(intent);
        // The picker is started with startActivity, not for a result, so the chosen path reaches
        // the caller only through this static callback.
        PictureSelectCallBack.setListener(new PictureSelectCallBack.OnSelectPictureListener() {
            @Override
            public void onSelect(String path, Activity a) {
                // Unlike selectVideo, the listener is called without a null check, so callers of
                // pickImage and getImage must pass one.
                listener.onSuccess(path);
                // Posted after the listener has run, so subscribers of PictureSelectFinishEvent
                // see it only once the path has been delivered.
                EventBus.getDefault().post(new PictureSelectFinishEvent());
            }
        });
    }

    private static void selectVideo(Activity activity, SelectListener listener) {
        Intent intent = new Intent(activity, MarkVideoSelectActivity.class);
        activity.startActivity(intent);
        VideoSelectCallBack.setListener(new VideoSelectCallBack.OnSelectVideoListener() {
            @Override
            public void onSelect(String path) {
                // A null listener is allowed here, and the finish event is still posted.
                if (listener != null)
                    listener.onSuccess(path);
                EventBus.getDefault().post(new VideoSelectFinishEvent());
            }
        });
    }

    /**
     * Receives the path of the chosen file.
     */
    public interface SelectListener {
        void onSuccess(String path);
    }

    /**
     * Signals only success; a denial is handled inside FunctionUtil with a dialog and never
     * reaches the listener.
     */
    public interface PermissionListener {
        void onSuccess();
    }
}
