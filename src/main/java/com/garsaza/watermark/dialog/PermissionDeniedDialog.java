/*
 * Centered popup telling the user a permission is off, with a cancel button and a button that
 * opens this app's system settings page. Title and permission name are stored by setters and only
 * copied into the views in onCreate(), so both setters must run before that.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.CenterPopupView;

import org.jetbrains.annotations.NotNull;

public class PermissionDeniedDialog extends CenterPopupView {
    private String permission;
    private String title;

    public PermissionDeniedDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_permission;
    }

    @Override
    public final void onCreate() {
        // A null or empty title keeps the layout's default title.
        if(!TextUtils.isEmpty(title)) {
            ((TextView) findViewById(R.id.title_tv)).setText(title);
        }

        if(!TextUtils.isEmpty(permission)) {
            // The permission name appears twice in the sentence, so passing "X" puts "X" into both
            // places in the text.
            String content = "未开启" + permission + "：在设置应用授权中允许使用" + permission;
            ((TextView) findViewById(R.id.content)).setText(content);
        }

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.setting).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the standard app details settings intent for this package, using a
                // package: URI.
                Intent intent = new Intent();
                // NEW_TASK lets startActivity() work when the context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        });


    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
