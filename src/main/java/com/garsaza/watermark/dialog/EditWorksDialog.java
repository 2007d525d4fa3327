/*
 * Shows a bottom sheet of actions for a work item: rename, delete, share, copy link and cancel.
 * Every row leads into onClick, which closes the sheet and then calls the matching
 * OnEditWorkListener method.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.garsaza.watermark.R;
import com.lxj.xpopup.core.BottomPopupView;

import org.jetbrains.annotations.NotNull;

public class EditWorksDialog extends BottomPopupView implements View.OnClickListener {

    private OnEditWorkListener listener;

    /**
     * Defaults to true, so the copy-link row shows unless it is turned off.
     */
    private boolean showCopyLink = true;

    public EditWorksDialog(@NonNull @NotNull Context context) {
        super(context);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_edit_works;
    }

    @Override
    public final void onCreate() {
        findViewById(R.id.rename_works_ll).setOnClickListener(this);
        findViewById(R.id.delete_works_ll).setOnClickListener(this);
        findViewById(R.id.share_works_ll).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.copy_works_link_ll).setOnClickListener(this);
        // showCopyLink is read only here, so setShowCopyLink must be called before onCreate() runs.
        findViewById(R.id.copy_works_link_ll).setVisibility(showCopyLink ? VISIBLE : GONE);
    }

    @Override
    public void onClick(View v) {
        // dismiss() runs first for every click. Cancel therefore needs no case of its own and
        // falls into default. The listener calls run while the sheet is closing.
        dismiss();
        switch (v.getId()) {
            case R.id.rename_works_ll:
                // Each case checks for a null listener on its own, so without a listener the rows
                // only close the sheet.
                if (listener != null)
                    listener.rename();
                break;
            case R.id.delete_works_ll:
                if (listener != null)
                    listener.delete();
                break;
            case R.id.copy_works_link_ll:
                if (listener != null)
                    listener.copyLink();
                break;
            case R.id.share_works_ll:
                if (listener != null)
                    listener.share();
                break;
            default:
                break;
        }
    }

    public void setListener(OnEditWorkListener listener) {
        this.listener = listener;
    }

    public void setShowCopyLink(boolean showCopyLink) {
        this.showCopyLink = showCopyLink;
    }

    /**
     * There is one method for each action row. Cancel has no callback.
     */
    public interface OnEditWorkListener {
        void rename();

        void copyLink();

        void delete();

        void share();
    }

}
