/*
 * Base for editing screens. initData registers the activity on the default EventBus and onDestroy
 * unregisters it; a CloseFunctionEvent posted in between runs onFunctionClosed and then finishes
 * the activity. saveAndOpenVideo stores an output file in the database and opens it in
 * VideoDisplayActivity. setPlaying and isPlaying2 only store and read a flag.
 */
package com.garsaza.watermark.base;

import android.content.Intent;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.player.video.VideoDisplayActivity;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.MediaUtils;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseVideoEditeActivity extends BaseActivity {
    private boolean isPlaying;

    public void onFunctionClosed() {
    }

    @Override
    public void initData() {
        // A subclass that overrides initData must call super, or the close event is never
        // received.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeFunctionEvent(CloseFunctionEvent event) {
        onFunctionClosed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    // Playing is the inverse of the given stopped state
    public final void setPlaying(boolean stop) {
        this.isPlaying = !stop;
    }

    public final boolean isPlaying2() {
        return this.isPlaying;
    }

    public final void saveAndOpenVideo(String outPath) {
        // If the output file is missing, the call ends silently: nothing is stored and no screen
        // opens.
        if (FileUtils.isFileExists(outPath)) {
            VideoBean videoBean = new VideoBean(new File(outPath), MediaUtils.getVideoDuration(outPath));
            DbHelper.getInstance(BaseApplication.instance).insertOrReplace(videoBean.wrapDBBean());
            String json = GsonUtils.toJsonString(videoBean);
            Intent intent = new Intent(this, VideoDisplayActivity.class);
            // The VideoBean is passed to the player as a JSON string under the "bean_json" extra.
            intent.putExtra("bean_json", json);
            startActivity(intent);
            AnimUtil.startActivity(this);
        }
    }
}
