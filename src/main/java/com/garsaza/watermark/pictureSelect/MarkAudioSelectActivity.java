/*
 * Shows a list of local audio files and reports the one the user picks through the static
 * AudioSelectCallBack listener. On start, the screen asks LocalAudioPresenter to load audio. The
 * list arrives as a LocalAudioEvent and refills the adapter's backing list. A choice reaches the
 * listener by three routes: the adapter's onUse callback, a LocalAudioUseEvent, or an existing
 * file returned by the system audio picker. Preview playback is coordinated through
 * AudioPlayerEvent messages, which update currentPath and isPlaying here and are forwarded to the
 * presenter. Lifecycle methods post pause, resume and stop events so playback follows the screen.
 */
package com.garsaza.watermark.pictureSelect;

import android.content.Intent;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gyf.immersionbar.ImmersionBar;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.LocalAudioAdapter;
import com.garsaza.watermark.base.BaseMVPActivity;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.LocalAudioBean;
import com.garsaza.watermark.event.audio.AudioPlayerEvent;
import com.garsaza.watermark.event.audio.LocalAudioEvent;
import com.garsaza.watermark.event.audio.LocalAudioUseEvent;
import com.garsaza.watermark.event.pictureSelect.PictureSelectFinishEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MarkAudioSelectActivity extends BaseMVPActivity<BaseView, LocalAudioPresenter>
                implements View.OnClickListener {


    /**
     * Request code used to match the system audio picker's result in onActivityResult.
     */
    public static final int GALLERY_REQUEST_CODE = 25925;
    /**
     * Passed to the presenter when loading local audio.
     */
    private static final int GET_AUDIO = 1;
    private RecyclerView audioRv;
    /**
     * Handed to the adapter at creation and afterwards refilled in place by handleLocalAudio
     * rather than replaced.
     */
    private List<LocalAudioBean> localAudioBeanList = new ArrayList<>();
    private LocalAudioAdapter mLocalAudioAdapter;
    private String mTargetDir;
    /**
     * Path of the clip last played or resumed. It is sent with the pause, resume and stop events
     * that the lifecycle methods post.
     */
    private String currentPath;
    /**
     * Only events whose changeStatus flag is set turn this on or off, apart from stop. The
     * screen's own pause and resume events pass false, so a clip playing before onPause is still
     * marked as playing when onResume checks it.
     */
    private boolean isPlaying;

    @Override
    public final BasePresenter createPresenter() {
        return new LocalAudioPresenter(this);
    }

    @Override
    public final boolean useEventBus() {
        return true;
    }

    @Override
    public void onSuccess(int what, Bean bean) {

    }

    @Override
    public void onFail(int what, String errorMsg) {

    }

    @Override
    public final void initView() {
        ImmersionBar.with(this).statusBarColor(R.color.color_ffffff).statusBarDarkFont(true, 0.7f).navigationBarEnable(false).fitsSystemWindows(true).init();
        mTargetDir = getIntent().getStringExtra("target_dir");
        findViewById(R.id.back).setOnClickListener(this);
        View locationFolder = findViewById(R.id.system_folder);
        locationFolder.setOnClickListener(this);
        audioRv = findViewById(R.id.audio_rv);
        audioRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mLocalAudioAdapter = new LocalAudioAdapter(this, localAudioBeanList);
        audioRv.setAdapter(mLocalAudioAdapter);
        mLocalAudioAdapter.setListener(new LocalAudioAdapter.AudioListener() {
            @Override
            public void onUse(String path) {
                sendSelection(MarkAudioSelectActivity.this, path);
            }
        });
        // The system folder entry appears only when some app can handle an audio ACTION_PICK
        // intent.
        if (checkGallery()) {
            locationFolder.setVisibility(View.VISIBLE);
        } else {
            locationFolder.setVisibility(View.GONE);
        }

        // Loading starts last, after the adapter exists, because a cached list may be posted
        // immediately and handled by showLocalAudio on the main thread.
        presenter.getLocalAudio(GET_AUDIO, this);
    }

    @Override
    public final void initListener() {


    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_mark_audio_select;
    }


    /**
     * Static entry point that forwards the chosen path to the given activity's process method.
     */
    public static void sendSelection(MarkAudioSelectActivity markAudioSelectActivity, String url) {
        markAudioSelectActivity.process(url);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back:

                finish();
                break;
            case R.id.system_folder:
                // Pauses any preview in the adapter before handing control to the system picker.
                mLocalAudioAdapter.pauseCurrentAudio();
                openGallery();
                break;
            default:
                break;
        }
    }

    /**
     * Launches the picker only when some activity resolves the intent; otherwise the click has no
     * effect.
     */
    public void openGallery() {
        Intent i = new Intent (
                Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        i.setType("audio/*");
        if (GalleryUtil.isIntentAvailable(this, i)){
            startActivityForResult(i, GALLERY_REQUEST_CODE);
        }
    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On a successful picker result, the returned URI is turned into a file path, and the path
        // goes to the listener only if that file exists. In that case the method returns without
        // calling super. A successful result for any other request code closes this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == GALLERY_REQUEST_CODE) {
                String picPath = UriUtils.uri2FileReal(data.getData()).getAbsolutePath();
                if (!FileUtils.isFileExists(picPath)) {
                    return;
                }
                process(picPath);
                return;
            } else {
                finish();
            }

        }
        // Reached for results that are not OK, and after finish() for other request codes.
        super.onActivityResult (requestCode, resultCode, data);
    }

    private boolean checkGallery(){
        Intent i = new Intent (
                Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        i.setType("audio/*");
        return GalleryUtil.isIntentAvailable(this, i);
    }


    /**
     * Does nothing when no listener is registered.
     */
    private void process(String path) {

        if (AudioSelectCallBack.getListener() != null) {
            AudioSelectCallBack.getListener().onSelect(path);
        }

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Posts a stop event (type 4) carrying the last played path.
        EventBus.getDefault().post(new AudioPlayerEvent(4, currentPath));
        PictureSelectCallBack.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Posted with changeStatus false, so isPlaying stays true and onResume can resume the same
        // clip.
        if (isPlaying) {
            EventBus.getDefault().post(new AudioPlayerEvent(2, currentPath, false));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Resumes only if a clip was playing when the screen paused; this event also leaves
        // isPlaying unchanged.
        if (isPlaying) {
            EventBus.getDefault().post(new AudioPlayerEvent(3, currentPath, false));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The closing animation is applied after super.finish(). This also runs when a
        // PictureSelectFinishEvent triggers finish().
        AnimUtil.closeActivity(MarkAudioSelectActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void finishActivity(PictureSelectFinishEvent event) {
        finish();
    }

    // Event types: 1 play, 2 pause, 3 resume, 4 stop
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void audioEvent(AudioPlayerEvent event) {
        String audioPath = event.getPath();
        switch (event.getType()) {
            // Play: a non-empty path becomes currentPath, and isPlaying is set only for
            // status-changing events. The presenter then releases the player and starts the path.
            case 1:
                if (!TextUtils.isEmpty(audioPath)) {
                    currentPath = audioPath;
                }
                if (event.isChangeStatus()) {
                    isPlaying = true;
                }
                presenter.startPlay(audioPath);
                break;
            // Pause: isPlaying is cleared only for status-changing events.
            case 2:
                if (event.isChangeStatus()) {
                    isPlaying = false;
                }
                presenter.pausePlay();
                break;
            // Resume: the presenter restarts from audioPath if the player holds no path, and
            // otherwise resumes the loaded clip.
            case 3:
                if (!TextUtils.isEmpty(audioPath)) {
                    currentPath = audioPath;
                }
                if (event.isChangeStatus()) {
                    isPlaying = true;
                }
                presenter.resumePlay(audioPath);
                break;
            // Stop clears isPlaying whatever its changeStatus is, then releases the player.
            case 4:
                isPlaying = false;
                presenter.releaseAudio();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showLocalAudio(LocalAudioEvent localAudioEvent) {
        handleLocalAudio(localAudioEvent.getMusicBeanList());
    }

    private void handleLocalAudio(List<LocalAudioBean> musicBeanList) {
        // Clears and refills the shared list, then redraws it; a LocalAudioEvent with an empty
        // list leaves the screen empty.
        localAudioBeanList.clear();
        localAudioBeanList.addAll(musicBeanList);
        mLocalAudioAdapter.notifyDataSetChanged();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectAudio(LocalAudioUseEvent audioUseEvent) {
        // Delivers the path the same way as process, and only when a listener is set.
        String path = audioUseEvent.getPath();
        if (AudioSelectCallBack.getListener() != null) {
            AudioSelectCallBack.getListener().onSelect(path);
        }
    }
}
