/*
 * Lists the device's videos in a three-column grid and passes the path of the one the user picks
 * to the listener held by VideoSelectCallBack. initView sets up the views and asks the presenter
 * for all videos. onSuccess fills the adapter from the first folder and puts a placeholder entry
 * first when media access is limited to user-selected items. Picks from the grid and from the
 * system gallery both go through process, which accepts only .mp4 files and passes the path on as
 * it is. The screen closes on the back button or on either finish event, and the static listener
 * is cleared on destroy.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.LocalVideoAdapter;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.event.pictureSelect.VideoSelectFinishEvent;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.utils.UriUtils;
import com.garsaza.watermark.utils.permission.ZPermission;
import com.garsaza.watermark.widget.decoration.GridItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc   : 自定义视频选择器页面
 */
public class MarkVideoSelectActivity extends BaseMVPActivity<BaseView, PictureSelectPresenter> implements View.OnClickListener {

    /**
     * Request code given to the presenter and checked in onSuccess; GALLERY_REQUEST_CODE is the
     * separate code for the system gallery result.
     */
    private static final int GET_VIDEO = 1;
    public final static int GALLERY_REQUEST_CODE = 25925;
    private RecyclerView pictureRv;

    private List<LocalMediaFolder> localMediaList;
    private LocalVideoAdapter localVideoAdapter;

    private String videoPath = null;

    private boolean checkGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        boolean isHas = GalleryUtil.isIntentAvailable(this, intent);
        return isHas;
    }

    /**
     * 是否跳转过应用设置页，返回时需重新加载
     */
    private boolean jumpAppSetting = false;
    private TextView goToAllPermissionTv;

    /**
     * Records the trip to app settings before opening it, so onResume reloads the videos once on
     * return.
     */
    private View.OnClickListener goToAppSettingClickListener = v -> {
        jumpAppSetting = true;
        ZPermission.goToAppSetting(this);
    };

    @Override
    public final void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.color_ffffff)
                .statusBarDarkFont(true, 0.7f)
                .navigationBarEnable(false)
                .fitsSystemWindows(true)
                .init();

        goToAllPermissionTv = findViewById(R.id.go_to_all_permission_tv);
        goToAllPermissionTv.setText(getString(R.string.text_user_select_video));
        goToAllPermissionTv.setOnClickListener(goToAppSettingClickListener);

        findViewById(R.id.back).setOnClickListener(this);
        View folder = findViewById(R.id.system_folder);
        folder.setOnClickListener(this);
        pictureRv = findViewById(R.id.picture_rv);
        pictureRv.setLayoutManager(new GridLayoutManager(this, 3));
        // Three columns with spacing values of 14 dp and 6 dp, converted to pixels for the
        // decoration.
        pictureRv.addItemDecoration(new GridItemDecoration(UIUtil.dip2px(BaseApplication.instance, 14.0),
                UIUtil.dip2px(BaseApplication.instance, 6.0), 0));

        // The adapter reports a click with path, duration and position. Position looks up the item
        // type, and the path is checked and delivered.
        localVideoAdapter = new LocalVideoAdapter(new LocalVideoAdapter.OnVideoClickListener() {
            @Override
            public void select(String path, long duration, int position) {
                // 类型 16 为“添加权限”条目
                if (localVideoAdapter.getData().get(position).getItemType() == 16) {
                    requestPermissionsAdd();
                } else {
                    // Checked at tap time because a listed entry may have been removed since the
                    // list was loaded.
                    if (!FileUtils.isFileExists(path)) {
                        ToastUtil.showCustomTextCenter("文件不存在", 1000L);
                        return;
                    }
                    process(path);
                }
            }
        });
        pictureRv.setAdapter(localVideoAdapter);

        // The layout is shared with the picture screen, so the title is switched to the video text
        // here.
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.text_select_video));
        if (checkGallery()) {
            folder.setVisibility(View.VISIBLE);
        } else {
            folder.setVisibility(View.GONE);
        }
        // The result arrives in onSuccess under GET_VIDEO.
        presenter.getAllVideo(GET_VIDEO);
    }

    private String targetDir;

    /**
     * Only names ending in .mp4, in any letter case, are passed on: clip.MP4 is accepted, while
     * clip.mov shows the tips toast and stops. The listener gets just the path, and nothing is
     * sent when no listener is set.
     */
    private void process(String videoPath) {
        if (!videoPath.toLowerCase().endsWith(".mp4")) {
            ToastUtil.showCustomTextCenter(getString(R.string.text_mp4_tips), 1000L);
            return;
        }
        if (VideoSelectCallBack.getListener() != null) {
            VideoSelectCallBack.getListener().onSelect(videoPath);
        }
    }

    private void requestPermissionsAdd() {
        // Both the grant and the denial reload the videos, so the list and its placeholder match
        // whatever access the user now has.
        ZPermission.create(this, "READ_VIDEO_STORAGE")
                .callback(new ZPermission.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        presenter.getAllVideo(GET_VIDEO);
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                        presenter.getAllVideo(GET_VIDEO);
                    }
                })
                .request();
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
     * This and the CloseFunctionEvent handler both close the screen on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(VideoSelectFinishEvent event) {
        finish();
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
        // Runs once after returning from app settings; clearing the flag first keeps later resumes
        // from reloading.
        if (jumpAppSetting) {
            jumpAppSetting = false;
            presenter.getAllVideo(GET_VIDEO);
        }
    }

    /**
     * A null result leaves the grid unchanged. Otherwise only the first folder's videos are shown.
     * With access limited to user-selected media, the hint appears and an ADD placeholder goes to
     * index 0, so 3 videos become 4 items.
     */
    @Override
    public void onSuccess(int requestCode, Bean bean) {
        if (requestCode == GET_VIDEO) {
            localMediaList = (List<LocalMediaFolder>) bean.getT();
            if (localMediaList == null) return;

            goToAllPermissionTv.setVisibility(View.GONE);
            List<LocalMedia> result = new ArrayList<>();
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

            localVideoAdapter.setList(result);
        }

    }

    @Override
    public void onFail(int requestCode, String msg) {

    }

    public void openGallery() {
        // The gallery is started only when some app can handle this intent; otherwise the tap does
        // nothing.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        if (GalleryUtil.isIntentAvailable(this, intent)) {
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        }
    }

    /**
     * Only RESULT_OK is handled. A gallery pick becomes a file path sent through process and
     * returns without calling super, while any other request code closes the screen. Other result
     * codes go to super.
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
        // Clears the static listener so it does not outlive this screen.
        VideoSelectCallBack.clear();
    }
}
