/*
 * Shows the device's images in a three-column grid and hands the one the user picks to the
 * listener held by PictureSelectCallBack. initView wires the views and asks the presenter for all
 * images. The result arrives in onSuccess, which fills the adapter from the first folder and, when
 * media access is limited to user-selected items, puts a placeholder entry first. A tap on a grid
 * item and a pick from the system gallery both lead to process. process passes PNG files on
 * unchanged and compresses other images with Luban into the directory from the target_dir extra.
 * The screen closes on the back button or on either finish event, and clears the static listener
 * when destroyed.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.LocalPictureAdapter;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.event.pictureSelect.PictureSelectFinishEvent;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.UriUtils;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.widget.decoration.GridItemDecoration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * desc   : 自定义图片选择器
 */
public class MarkPictureSelectActivity extends BaseMVPActivity<BaseView, PictureSelectPresenter> implements View.OnClickListener {

    /**
     * Request code given to the presenter and matched again in onSuccess to recognise the image
     * list result; GALLERY_REQUEST_CODE is the separate code used with startActivityForResult.
     */
    private static final int GET_PICTURE = 1;

    /**
     * Folders from the last image load; only the first folder's items are shown in the grid.
     */
    private List<LocalMediaFolder> localMediaList;
    private ImageView menuIv;
    private LocalPictureAdapter localPictureAdapter;
    private RecyclerView pictureRv;
    private TextView title;
    private View titleLayout;
    private boolean isShowFolder = false;
    public final static int GALLERY_REQUEST_CODE = 25925;

    private boolean checkGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        return GalleryUtil.isIntentAvailable(this, intent);
    }

    /**
     * 是否跳转过应用设置页，返回时需重新加载
     */
    private boolean jumpAppSetting = false;
    /**
     * Records the trip to app settings before opening it, so onResume knows to reload the images
     * once on return.
     */
    private View.OnClickListener goToAppSettingClickListener = v -> {
        jumpAppSetting = true;
        ZPermission.goToAppSetting(this);
    };
    private TextView goToAllPermissionTv;
    /**
     * Read from the is_gif extra and passed to every getAllImage call, so each reload uses the
     * same flag as the first load.
     */
    private boolean isGif;

    @Override
    public final void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.color_ffffff)
                .statusBarDarkFont(true, 0.7f)
                .navigationBarEnable(false)
                .fitsSystemWindows(true)
                .init();

        goToAllPermissionTv = findViewById(R.id.go_to_all_permission_tv);
        goToAllPermissionTv.setText(getString(R.string.text_user_select_picture));
        goToAllPermissionTv.setOnClickListener(goToAppSettingClickListener);

        Intent intent = getIntent();
        // Directory Luban writes compressed images into; process creates it with mkdirs when it is
        // not there yet.
        mTargetDir = intent.getStringExtra("target_dir");
        isGif = intent.getBooleanExtra("is_gif", false);
        findViewById(R.id.back).setOnClickListener(this);
        titleLayout = findViewById(R.id.title_layout);
        View folder = findViewById(R.id.system_folder);
        folder.setOnClickListener(this);
        title = findViewById(R.id.title);
        menuIv = findViewById(R.id.menu);

        pictureRv = findViewById(R.id.picture_rv);
        // Three columns with 3 dp spacing both ways, converted to pixels for the decoration.
        pictureRv.setLayoutManager(new GridLayoutManager(this, 3));
        pictureRv.addItemDecoration(new GridItemDecoration(UIUtil.dip2px(BaseApplication.instance, 3.0),
                UIUtil.dip2px(BaseApplication.instance, 3.0), 0));

        localPictureAdapter = new LocalPictureAdapter();
        pictureRv.setAdapter(localPictureAdapter);

        localPictureAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> adapter, @NonNull @NotNull View view, int position) {
                // 类型 16 为“添加权限”条目
                if (((LocalMedia) localPictureAdapter.getData().get(position)).getItemType() == 16) {
                    // Asks for image access again; whatever the user answers, the list is
                    // reloaded.
                    requestPermissionsAdd();
                } else {
                    String path = ((LocalMedia) localPictureAdapter.getData().get(position)).getPath();
                    // The file is checked again at tap time because an entry from the loaded list
                    // may no longer be on disk; then a toast is shown and nothing is selected.
                    if (!FileUtils.isFileExists(path)) {
                        ToastUtil.showCustomTextCenter("文件不存在", 1000L);
                        return;
                    }
                    process(path);
                }
            }
        });

        if (checkGallery()) {
            folder.setVisibility(View.VISIBLE);
        } else {
            folder.setVisibility(View.GONE);
        }
        // Starts the load whose result is delivered to onSuccess under GET_PICTURE.
        presenter.getAllImage(GET_PICTURE, isGif);
    }

    private void requestPermissionsAdd() {
        // Both the granted and the denied callbacks reload the images, so the grid and the
        // placeholder entry match whatever access the user ends up with.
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

    private String mTargetDir;

    /**
     * Delivers a chosen image to the PictureSelectCallBack listener, together with this activity;
     * nothing is delivered when no listener is set. PNG files go out as the original path, and
     * every other image goes through Luban first.
     */
    private void process(String originalPath) {
        if (!FileUtils.isFileExists(mTargetDir)) {
            File file = new File(mTargetDir);
            file.mkdirs();
        }
        // This branch never shows the loading dialog; it only dismisses it and calls the listener
        // at once with the original path.
        if (FileUtils.isAPngFile(originalPath)) {
            LoadingUtils.dismissDialog();
            if (PictureSelectCallBack.getListener() != null) {
                PictureSelectCallBack.getListener().onSelect(originalPath, this);
            }
        } else {
            LoadingUtils.showDialog(this);
            // The dialog stays up until onSuccess or onError dismisses it. The ignoreBy threshold
            // is 2 * 1024 = 2048, which Luban reads in kilobytes, so files under about 2 MB are
            // not compressed.
            Luban.with(this)
                    .load(originalPath)
                    //忽略2m
                    .ignoreBy(2 * 1024)
                    //不压缩gif和webp
                    .filter(new CompressionPredicate() {
                        @Override
                        public boolean apply(String path) {
                            // Returning false leaves the file uncompressed. The check is
                            // case-insensitive: photo.GIF lowercases to end in .gif, so it gives
                            // false and is left as is, while photo.jpg gives true and is
                            // compressed.
                            return !(path.toLowerCase().endsWith(".gif")
                                    || path.toLowerCase().endsWith(".webp"));
                        }
                    })
                    .setTargetDir(mTargetDir)
                    .setCompressListener(new OnCompressListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(File file) {
                            LoadingUtils.dismissDialog();
                            if (PictureSelectCallBack.getListener() != null) {
                                // The listener gets the absolute path of the file Luban hands
                                // back, not originalPath.
                                PictureSelectCallBack.getListener().onSelect(file.getAbsolutePath(), MarkPictureSelectActivity.this);
                            }
                        }

                        // On failure the dialog closes and a message is shown; the listener is not
                        // called and the user stays on this screen.
                        @Override
                        public void onError(Throwable e) {
                            LoadingUtils.dismissDialog();
                            ToastUtil.showCustomTextCenter("图片处理失败", 1000L);
                        }
                    }).launch();
        }
    }

    @Override
    public final BasePresenter createPresenter() {
        return new PictureSelectPresenter(this);
    }

    @Override
    public final boolean useEventBus() {
        return true;
    }

    /**
     * Both this and the CloseFunctionEvent handler end the screen through the overridden finish,
     * so the closing animation runs too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(PictureSelectFinishEvent event) {
        finish();
    }

    /**
     * Every close path, the back button and both event handlers included, comes through here, so
     * AnimUtil applies its transition right after super.finish.
     */
    @Override
    public void finish() {
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeFunctionEvent(CloseFunctionEvent event) {
        finish();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_mark_picture_select;
    }

    @Override
    public final void initListener() {
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Reloads only when returning from app settings; the flag is cleared first so later
        // resumes do not reload again.
        if (jumpAppSetting) {
            jumpAppSetting = false;
            presenter.getAllImage(GET_PICTURE, isGif);
        }
    }

    /**
     * Handles the image list result; a null list leaves the current grid as it is. Otherwise the
     * permission hint is hidden and the first folder's items become the list. With access limited
     * to user-selected media, the hint is shown again and an ADD placeholder goes to index 0, so 5
     * images give 6 adapter items with the placeholder first.
     */
    @Override
    public void onSuccess(int requestCode, Bean bean) {

        if (requestCode == GET_PICTURE) {
            localMediaList = (List<LocalMediaFolder>) bean.getT();
            if (localMediaList == null) return;

            goToAllPermissionTv.setVisibility(View.GONE);
            List<LocalMedia> result = new ArrayList<>();
            // An empty folder list yields an empty grid instead of an index error.
            if (localMediaList.size() > 0) {
                result.addAll(localMediaList.get(0).getData());
            }

            if (ZPermission.create(this).hasOnlyMediaUserSelected()) {
                //添加无权限view
                goToAllPermissionTv.setVisibility(View.VISIBLE);
                LocalMedia localMedia = new LocalMedia();
                localMedia.setMimeType("ADD");
                result.add(0, localMedia);
            }

            localPictureAdapter.setList(result);
        }
    }

    @Override
    public void onFail(int requestCode, String msg) {
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        if (GalleryUtil.isIntentAvailable(this, intent)) {
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Only RESULT_OK results are handled. A gallery pick resolves the returned URI to a file path
     * and processes it, returning without calling super, while any other request code closes the
     * screen. Results that are not RESULT_OK fall through to super.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GALLERY_REQUEST_CODE:
                    String path = UriUtils.uri2FileReal(data.getData()).getAbsolutePath();
                    if (!FileUtils.isFileExists(path)) {
                        return;
                    }
                    process(path);
                    return;

                default:
                    finish();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.system_folder:
                openGallery();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drops the static listener so it is not kept once this screen is gone; the next screen
        // that wants a result has to set it again.
        PictureSelectCallBack.clear();
    }
}
