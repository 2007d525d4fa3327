package com.garsaza.watermark.utils.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.garsaza.watermark.BaseApplication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Runtime permission requests by group name ("READ_IMAGES_STORAGE", "READ_VIDEO_STORAGE",
 * "READ_AUDIO_STORAGE", "WRITE_..._STORAGE"), each mapped to the permissions of the running
 * Android version. The request goes through the current activity's result registry, and the
 * outcome reaches the FullCallback.
 */
public class ZPermission {

    private static int sRequestCount;

    private final Context context;
    private final String[] groups;
    private FullCallback callback;

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        /**
         * permissionsDeniedForever holds the denied permissions the system will not ask for again;
         * permissionsDenied holds every denied permission.
         */
        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private ZPermission(Context context, String... groups) {
        this.context = context;
        this.groups = groups;
    }

    public static ZPermission create(Context context, String... groups) {
        return new ZPermission(context, groups);
    }

    public ZPermission callback(FullCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * True when every permission of the group is granted. From Android 14 on, a visual group also
     * counts as granted when the user allowed only some photos and videos.
     */
    public boolean isGranted(String group) {
        if (isVisualGroup(group) && hasUserSelectedAccess()) {
            return true;
        }
        for (String permission : permissionsOf(group)) {
            // the user-selected permission is optional: full access does not need it
            if (!granted(permission) && !Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the user allowed only some photos and videos (Android 14 partial access).
     */
    public boolean hasOnlyMediaUserSelected() {
        return hasUserSelectedAccess()
                && !granted(Manifest.permission.READ_MEDIA_IMAGES)
                && !granted(Manifest.permission.READ_MEDIA_VIDEO);
    }

    /**
     * Asks for the groups' permissions that are not granted yet, through the activity in front.
     */
    public void request() {
        Set<String> all = new LinkedHashSet<>();
        for (String group : groups) {
            all.addAll(permissionsOf(group));
        }
        List<String> missing = new ArrayList<>();
        for (String permission : all) {
            if (!granted(permission)) {
                missing.add(permission);
            }
        }
        // Asked even under partial media access, so the user can allow more items.
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.onGranted(new ArrayList<>(all));
            }
            return;
        }
        Activity activity = context instanceof Activity ? (Activity) context
                : BaseApplication.instance.getActivityStackManager().getCurrentActivity();
        if (!(activity instanceof ComponentActivity)) {
            if (callback != null) {
                callback.onDenied(new ArrayList<>(), missing);
            }
            return;
        }
        ComponentActivity host = (ComponentActivity) activity;
        String key = "ZPermission#" + (sRequestCount++);
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = host.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    onResult(host, all, result);
                });
        launcher[0].launch(missing.toArray(new String[0]));
    }

    private void onResult(Activity activity, Set<String> all, Map<String, Boolean> result) {
        List<String> grantedList = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        List<String> deniedForever = new ArrayList<>();
        for (String permission : all) {
            Boolean answer = result.get(permission);
            if (answer != null ? answer : granted(permission)) {
                grantedList.add(permission);
            } else {
                denied.add(permission);
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    deniedForever.add(permission);
                }
            }
        }
        boolean allGroupsGranted = true;
        for (String group : groups) {
            allGroupsGranted &= isGranted(group);
        }
        if (callback == null) {
            return;
        }
        if (denied.isEmpty() || allGroupsGranted) {
            callback.onGranted(grantedList);
        } else {
            callback.onDenied(deniedForever, denied);
        }
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void goToAppSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean hasUserSelectedAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && granted(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
    }

    private static boolean isVisualGroup(String group) {
        return "READ_IMAGES_STORAGE".equals(group) || "READ_VIDEO_STORAGE".equals(group);
    }

    private static List<String> permissionsOf(String group) {
        List<String> permissions = new ArrayList<>();
        int sdk = Build.VERSION.SDK_INT;
        switch (group) {
            case "READ_IMAGES_STORAGE":
            case "READ_VIDEO_STORAGE":
            case "READ_AUDIO_STORAGE":
                if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                    if ("READ_AUDIO_STORAGE".equals(group)) {
                        permissions.add(Manifest.permission.READ_MEDIA_AUDIO);
                    } else {
                        permissions.add("READ_IMAGES_STORAGE".equals(group)
                                ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_MEDIA_VIDEO);
                        if (sdk >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            // lets the user pick only some items instead of refusing
                            permissions.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
                        }
                    }
                } else {
                    permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
                break;
            case "WRITE_IMAGES_STORAGE":
            case "WRITE_VIDEO_STORAGE":
            case "WRITE_AUDIO_STORAGE":
            case "WRITE_TEXT_STORAGE":
                if (sdk < Build.VERSION_CODES.Q) {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                break;
            default:
                permissions.add(group);
                break;
        }
        return permissions;
    }
}
