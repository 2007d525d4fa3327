/*
 * Shows one image described by a JSON ImageBean passed in the Intent, and lets the user delete,
 * rename or share it, or go back. bindView wires four views to ImageClickListener with indices 0
 * to 3. The listener calls the static on*Click methods, which call the private handle*Click
 * methods, and these all reach onViewClicked, which switches on the view id. State lives in
 * filePath, name and bean: rename updates them, and handleBack and finishWithResult read them.
 * Both of those methods can be overridden so a subclass can change what leaving and deleting do.
 */
package com.garsaza.watermark.player.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.dialog.EditTextDialog;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.lxj.xpopup.XPopup;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

public class ImagePlayerActivity extends BaseActivity {

    private static final String TAG = "ImagePlayerActivity";

    /**
     * Takes the activity as a parameter but stores the views on this instance. The click indices
     * used here must match the cases in ImageClickListener.
     */
    private void bindView(Activity target) {
        this.nameTv = target.findViewById(R.id.name_tv);
        this.contentIV = target.findViewById(R.id.content_iv);
        this.mCancel = target.findViewById(R.id.cancel);
        this.mDeleteLayout = target.findViewById(R.id.delete_layout);
        this.mRenameLayout = target.findViewById(R.id.rename_layout);
        this.mShareLayout = target.findViewById(R.id.share_layout);
        this.mCancel.setOnClickListener(new ImageClickListener(this, 0));
        this.mDeleteLayout.setOnClickListener(new ImageClickListener(this, 1));
        this.mRenameLayout.setOnClickListener(new ImageClickListener(this, 2));
        this.mShareLayout.setOnClickListener(new ImageClickListener(this, 3));
    }

    private void handleShareClick(View view) {
        onViewClicked(view);
    }

    private void handleRenameClick(View view) {
        onViewClicked(view);
    }

    private void handleCancelClick(View view) {
        onViewClicked(view);
    }

    private void handleDeleteClick(View view) {
        onViewClicked(view);
    }

    /**
     * All four handlers land here. An id that is not in the switch falls through with no action.
     */
    private void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                onBackPressed();
                break;
            case R.id.delete_layout: {
                // The confirmation dialog ignores outside touches and the back key, so it closes
                // only through its own buttons.
                ConfirmDialogMark confirmDialogMark = new ConfirmDialogMark(this);
                confirmDialogMark.setConfirm(new ConfirmDialogMark.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        ToastUtil.showCustomTextCenter(getString(R.string.message_picture_delete_complete));
                        // finishWithResult is delayed by 500 ms on a Handler bound to the thread
                        // running onConfirm, so the toast appears while the viewer is still open.
                        new Handler().postDelayed(this::finishAfterDelete,
                                500);
                    }

                    private void finishAfterDelete() {
                        finishWithResult();
                    }
                });
                new XPopup.Builder(this)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .asCustom(confirmDialogMark)
                        .show();
                break;
            }
            case R.id.rename_layout: {
                EditTextDialog editTextDialog = new EditTextDialog(this);
                editTextDialog.setTitle("编辑名称", getString(R.string.text_confirm), name);
                editTextDialog.setListener(new EditTextDialog.OnConfirmListener() {
                    @Override
                    public boolean onConfirm(String name) {
                        // Keeping the same name returns true without touching the database or the
                        // file and without posting a refresh.
                        if (Objects.equals(ImagePlayerActivity.this.name, name)) {
                            return true;
                        }
                        // Works bound to a user are renamed only in their bean and database row,
                        // with the create time reset to now. filePath stays the same, so the
                        // refresh below carries the unchanged path.
                        if (bean.isBindUser()) {
                            ImagePlayerActivity.this.name = name;
                            nameTv.setText(ImagePlayerActivity.this.name);
                            ImagePlayerActivity.this.bean.setName(ImagePlayerActivity.this.name);
                            Date date = new Date();
                            bean.setCreateTime(FileUtils.getFormatDate(date));
                            bean.setlCreateTime(date.getTime());
                            DbHelper.getInstance(BaseApplication.instance).insertOrReplace(bean.wrapDBBean());
                        } else {
                            // Otherwise the file itself is renamed and keeps its extension. For
                            // example, if getFileType gives jpg and the parent path is
                            // /sdcard/pics, typing trip yields newPath /sdcard/pics/trip.jpg. A
                            // null type leaves the new name with no dot.
                            String lastPath = FileUtils.getFileType(ImagePlayerActivity.this.filePath);
                            String nextName = name +
                                    (lastPath == null ? "" : ".".concat(lastPath));
                            String parentPath = FileUtils.getParentPath(ImagePlayerActivity.this.filePath);
                            String newPath = parentPath + "/" + nextName;
                            // A file already at the target path is refused with a toast and false,
                            // and no state is changed.
                            if (FileUtils.isFileExists(newPath)) {
                                ToastUtil.showCustomTextCenter("命名重复，请重新命名");
                                return false;
                            }
                            Log.i(TAG, "newPath = " + newPath);
                            ImagePlayerActivity.this.name = name;
                            nameTv.setText(ImagePlayerActivity.this.name);
                            // filePath takes the path returned by renameTo, so later share, back
                            // and delete actions use the new location.
                            filePath = FileUtils.renameTo(ImagePlayerActivity.this.filePath, nextName, false);
                        }
                        EventBus.getDefault().post(new RefreshWorksEvent(
                                3,
                                filePath));
                        return true;
                    }
                });
                // Unlike the delete dialog, this one moves up for the keyboard and opens the soft
                // input at once.
                new XPopup.Builder(this)
                        .moveUpToKeyboard(true)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .autoOpenSoftInput(true)
                        .asCustom(editTextDialog)
                        .show();
                break;
            }
            case R.id.share_layout: {
                // The authority is the package name plus .fileProvider. It must match a
                // FileProvider declared for this app whose paths cover filePath, or getUriForFile
                // throws IllegalArgumentException.
                Uri uriForFile = FileProvider.getUriForFile(this,
                        getPackageName() + ".fileProvider",
                        new File(this.filePath));
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_STREAM, uriForFile);
                // The image is sent as a content Uri from the FileProvider rather than a raw file
                // path, through a chooser that lets the user pick the receiving app.
                share.setType("image/*");
                startActivity(Intent.createChooser(share, getString(R.string.text_picture_share)));
                break;
            }
        }
    }

    /**
     * Static entry points used by ImageClickListener; each one forwards to the matching private
     * handler on the given activity.
     */
    public static void onDeleteClick(ImagePlayerActivity activity, View view) {
        activity.handleDeleteClick(view);
    }

    public static void onCancelClick(ImagePlayerActivity activity, View view) {
        activity.handleCancelClick(view);
    }

    public static void onRenameClick(ImagePlayerActivity activity, View view) {
        activity.handleRenameClick(view);
    }

    public static void onShareClick(ImagePlayerActivity activity, View view) {
        activity.handleShareClick(view);
    }

    private ImageView contentIV;
    private TextView nameTv;
    /**
     * The current image location. It is set in initData and replaced after a file rename.
     */
    public String filePath;
    private String name;
    /**
     * Parsed from the bean_json extra. The display subclass reads it to decide whether a database
     * row must be deleted.
     */
    public ImageBean bean;
    private View mCancel, mDeleteLayout, mRenameLayout, mShareLayout;

    @Override
    public void finish() {
        // The close animation from AnimUtil runs after the platform finish, including on every
        // early exit from initData.
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_image_player;
    }

    @Override
    public final void initView2() {
    }

    @Override
    public final void initData() {
        bindView(this);
        // On notch screens the status bar stays visible in main_color, with content kept clear of
        // it; on other screens it is made transparent and then hidden.
        if (UIUtil.sHasNotchScreen) {
            ImmersionBar.with(this)
                    .fitsSystemWindows(true)
                    .statusBarColorInt(ContextCompat.getColor(this, R.color.main_color))
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
        } else {
            ImmersionBar.with(this)
                    .transparentBar()
                    .navigationBarEnable(false)
                    .keyboardEnable(false)
                    .init();
            ImmersionBar.hideStatusBar(getWindow());
        }
        String imageBeanJsonString = getIntent().getStringExtra("bean_json");
        // Missing or empty JSON, a failed parse, or a path with no file each close the screen at
        // once, before any view is filled. Only the missing-file case shows a toast.
        if (TextUtils.isEmpty(imageBeanJsonString)) {
            finish();
            return;
        }
        bean = GsonUtils.strToJavaBean(imageBeanJsonString, ImageBean.class);
        if (bean == null) {
            finish();
            return;
        }
        // can_delete defaults to true, so the delete button is hidden only when the caller passes
        // false.
        boolean canDelete = getIntent().getBooleanExtra("can_delete", true);
        if (!canDelete) {
            mDeleteLayout.setVisibility(View.GONE);
        }
        filePath = bean.getPath();
        if (!FileUtils.isFileExists(filePath)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            finish();
            return;
        }
        name = bean.getName();
        nameTv.setText(name);
        // Drawable.createFromPath returns null for a file it cannot decode, which leaves the image
        // view empty.
        contentIV.setImageDrawable(Drawable.createFromPath(filePath));
    }

    /**
     * Both the cancel button and the system back key pass the current filePath, which may differ
     * from the opening path after a rename.
     */
    @Override
    public void onBackPressed() {
        // Back navigation is handled by the base activity's path-aware hook
        handleBack(filePath);
    }

    /**
     * Leaving the viewer: a saved work is already in place, so this only closes. The display
     * subclass overrides it to keep the image in the system gallery.
     */
    public void handleBack(String path) {
        finish();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports RESULT_OK with edit_key 100 to the caller and closes. This base version does not
     * remove the file or the database row.
     */
    public void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("edit_key", 100);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

}
