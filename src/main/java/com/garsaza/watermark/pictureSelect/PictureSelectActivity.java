/*
 * Shows local pictures in a three-column grid and lets the user switch folders from a popup
 * anchored under the title. initView reads the target directory and GIF flag from the intent, sets
 * up the adapter and asks the presenter for folders. The result arrives in onSuccess on the main
 * thread, which shows the first folder. When only user-selected media are allowed, onSuccess also
 * puts an ADD item at the front and shows the settings link. The folders reload after the ADD
 * permission request and on return from app settings. The activity finishes on back or on a
 * PictureSelectFinishEvent, and clears the picture callback when destroyed.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.LocalPictureAdapter;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.dialog.PictureFolderDialog;
import com.garsaza.watermark.event.pictureSelect.PictureSelectFinishEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.widget.decoration.GridItemDecoration;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * description：相机胶卷界面
 */
public class PictureSelectActivity extends BaseMVPActivity<BaseView, PictureSelectPresenter> implements View.OnClickListener {

    /**
     * Request code for every picture load this screen starts; onSuccess ignores results that carry
     * any other code.
     */
    private static final int GET_PICTURE = 1;
    private TextView title;
    private TextView goToAllPermissionTv;
    /**
     * Folders from the latest delivered result. It stays null until then, and a null result sets
     * it back to null. While it is null, the title tap does nothing.
     */
    private List<LocalMediaFolder> localMediaList;
    private RecyclerView pictureRv;
    private LocalPictureAdapter localPictureAdapter;
    /**
     * Read from the is_gif extra, default false, and passed unchanged to every load.
     */
    private boolean isGif;
    private View selectTitle;
    private ImageView menuIv;
    /**
     * Set before opening app settings so that onResume reloads exactly once on the way back, then
     * cleared.
     */
    private boolean jumpAppSetting = false;
    /**
     * True while the folder popup is showing; the popup callbacks keep it in step with the popup.
     */
    private boolean isShowFolder = false;
    private View titleLayout;
    /**
     * Built on the first title tap and reused until the next load. It keeps the folder list it was
     * created with.
     */
    private BasePopupView folderListDialog;

    /**
     * Rotates the menu arrow 180 degrees while the popup is open and back to 0 otherwise.
     */
    private void initMenuImage() {
        if (isShowFolder) {
            menuIv.setRotation(180);
        } else {
            menuIv.setRotation(0);
        }
    }

    /**
     * Static accessor that lets PictureGridClickListener read the adapter's current items.
     */
    public static LocalPictureAdapter getLocalPictureAdapter(PictureSelectActivity activity) {
        return activity.localPictureAdapter;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() on every path that closes this screen, including back and the
        // finish event.
        AnimUtil.closeActivity(this);
    }

    /**
     * Any PictureSelectFinishEvent delivered through EventBus closes this screen on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(PictureSelectFinishEvent event) {
        finish();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_picture_select;
    }

    @Override
    public final BasePresenter createPresenter() {
        return new PictureSelectPresenter(this);
    }

    @Override
    public final boolean useEventBus() {
        return true;
    }

    @Override
    public final boolean isStatusBarDark() {
        return true;
    }

    @Override
    public final void initView() {
        goToAllPermissionTv = findViewById(R.id.go_to_all_permission_tv);
        goToAllPermissionTv.setText(getString(R.string.text_user_select_picture));
        // The settings link stays hidden after a load unless access covers only user-selected
        // media.
        goToAllPermissionTv.setOnClickListener(this::goToAppSetting);
        Intent intent = getIntent();
        // getStringExtra gives null when the caller sends no target_dir; the value goes unchanged
        // to the click listener.
        String targetDir = intent.getStringExtra("target_dir");
        isGif = intent.getBooleanExtra("is_gif", false);
        findViewById(R.id.back).setOnClickListener(this);
        titleLayout = findViewById(R.id.title_layout);
        selectTitle = findViewById(R.id.select_title);
        title = findViewById(R.id.title);
        selectTitle.setOnClickListener(this);
        menuIv = findViewById(R.id.menu);
        pictureRv = findViewById(R.id.picture_rv);
        pictureRv.setLayoutManager(new GridLayoutManager(this, 3));
        // The spacing values are given in dp and turned into pixels before the decoration uses
        // them.
        pictureRv.addItemDecoration(new GridItemDecoration(UIUtil.dip2px(BaseApplication.instance, 14.0), UIUtil.dip2px(BaseApplication.instance, 6.0), 0));
        localPictureAdapter = new LocalPictureAdapter();
        localPictureAdapter.setWhite();
        pictureRv.setAdapter(localPictureAdapter);
        // Tapping an item hands the file to PictureGridClickListener, which writes its output into
        // targetDir.
        localPictureAdapter.setOnItemClickListener(new PictureGridClickListener(this, targetDir));

        // Puts the arrow in its closed position before any popup exists.
        initMenuImage();

        // First load; its result reaches onSuccess on the main thread through the presenter.
        presenter.getAllImage(GET_PICTURE, isGif);
    }

    @Override
    public final void initListener() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_title:
                // Until a load has delivered a non-null folder list there is nothing to show, so
                // the tap is ignored.
                if (localMediaList == null) {
                    return;
                }
                showFolder();
                break;
        }
    }

    /**
     * Builds the popup lazily from the current folder list. toggle() means a second title tap
     * closes a popup that is already open.
     */
    private void showFolder() {
        if (folderListDialog == null) {
            folderListDialog = new XPopup.Builder(this)
                    .atView(titleLayout)
                    .setPopupCallback(new SimpleCallback() {

                        @Override
                        public void onDismiss(BasePopupView popupView) {
                            super.onDismiss(popupView);
                            isShowFolder = false;
                            initMenuImage();
                        }

                        @Override
                        public void onShow(BasePopupView popupView) {
                            super.onShow(popupView);
                            isShowFolder = true;
                            initMenuImage();
                        }
                    })
                    .isClickThrough(true)
                    .asCustom(new PictureFolderDialog(PictureSelectActivity.this, localMediaList, new OnItemClickListener() {
                        @Override
                        public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> adapter, @NonNull @NotNull View view, int position) {
                            // The position indexes the list the dialog was built with. Choosing a
                            // folder replaces the grid with that folder's items alone, so the ADD
                            // item is not shown after a folder switch.
                            LocalMediaFolder localMediaFolder = localMediaList.get(position);
                            localPictureAdapter.setList(localMediaFolder.getData());
                            title.setText(localMediaFolder.getName());
                            folderListDialog.dismiss();
                        }
                    }));
        }

        folderListDialog.toggle();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the static picture listener. Later selections deliver nothing until a caller sets
        // a new one.
        PictureSelectCallBack.clear();
    }

    @Override
    public void onSuccess(int requestCode, Bean bean) {
        // Results for any other request code are ignored.
        if (requestCode == GET_PICTURE) {
            localMediaList = (List<LocalMediaFolder>) bean.getT();
            // The popup holds the folder list it was built with, so a new load drops it and the
            // next title tap builds it again.
            if (folderListDialog != null) {
                folderListDialog.dismiss();
                folderListDialog = null;
            }
            if (localMediaList == null) {
                return;
            }

            // The link is hidden by default and shown again below only for limited access.
            goToAllPermissionTv.setVisibility(View.GONE);

            List<LocalMedia> mediaList = new ArrayList<>();
            // With no folders at all, the grid is empty apart from a possible ADD item.
            if (localMediaList.size() > 0) {
                mediaList.addAll(localMediaList.get(0).getData());
            }

            // For limited access, an item with mime type ADD goes to index 0, ahead of the first
            // folder's pictures. This shifts every picture position by one.
            if (ZPermission.create(this).hasOnlyMediaUserSelected()) {
                goToAllPermissionTv.setVisibility(View.VISIBLE);
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("ADD");
                mediaList.add(0, localMedia);
            }

            localPictureAdapter.setList(mediaList);
        }

    }

    /**
     * Asks for image access again and reloads whether the request is granted or denied, so the
     * grid follows whatever access the user ends up with.
     */
    void requestPermissionsAdd() {
        ZPermission.create(this, "READ_IMAGES_STORAGE")
                .callback(new ZPermission.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        presenter.getAllImage(GET_PICTURE, isGif);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        presenter.getAllImage(GET_PICTURE, isGif);
                    }
                })
                .request();
    }

    /**
     * Marks the trip so that onResume knows to reload on return.
     */
    private void goToAppSetting(View view) {
        jumpAppSetting = true;
        ZPermission.goToAppSetting(PictureSelectActivity.this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (jumpAppSetting) {
            jumpAppSetting = false;
            // Reloads because access may have changed while the user was in app settings.
            presenter.getAllImage(GET_PICTURE, isGif);
        }
    }

    /**
     * Load failures show nothing here; the grid keeps its previous items.
     */
    @Override
    public void onFail(int requestCode, String err) {

    }
}
