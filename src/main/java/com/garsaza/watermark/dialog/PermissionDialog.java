/*
 * Full-screen popup from toast_permission that shows a title and an explanation. setText() stores
 * both strings, and onCreate() copies them into the two TextViews, so setText() must run before
 * the popup is created.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.impl.FullScreenPopupView;

import org.jetbrains.annotations.NotNull;

public class PermissionDialog extends FullScreenPopupView {

    public PermissionDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.toast_permission;
    }

    private String title;
    /**
     * Holds the explanation text shown in tv_exp. It is unrelated to getContext().
     */
    private String context;

    /**
     * Must be called before onCreate() runs. The values are only copied into the views there.
     */
    public void setText(String title, String context) {
        this.title = title;
        this.context = context;
    }
    @Override
    public final void onCreate() {
        // Views are looked up here, so tvTitle and tvContext stay null until the popup is created.
        tvTitle = findViewById(R.id.tv_title);
        tvContext = findViewById(R.id.tv_exp);
        tvTitle.setText(title);
        tvContext.setText(context);
    }

    private TextView tvTitle;
    private TextView tvContext;

    public void showDialog() {

    }

}
