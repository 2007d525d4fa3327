/*
 * Ends a VideoPlayerActivity session in one of two ways, and both post CloseFunctionEvent and
 * finish.
 */
package com.garsaza.watermark.player.video;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 功能说明：视频展示页
 */
public class VideoDisplayActivity extends VideoPlayerActivity {

    private static final String TAG = "VideoDisplayActivity";


    @Override
    public void finishWithEditResult() {
        // Discards the result: the database record is removed only for a user-bound bean, but the
        // video file is deleted in every case.
        if (videoBean.isBindUser())
            DbHelper.getInstance(BaseApplication.instance).delete(new WorkDBBean[]{videoBean.wrapDBBean()});
        FileUtils.deleteFile(videoPath);
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }

    @Override
    public void saveToAlbum(String currentVideoPath) {
        // A missing file skips the save and the works refresh, yet the close event and finish
        // still follow.
        if (FileUtils.isFileExists(currentVideoPath)) {
            FileUtils.saveVideoToSystem(VideoDisplayActivity.this, currentVideoPath, FileUtils.getFileAllName(currentVideoPath));
            EventBus.getDefault().post(new RefreshWorksEvent(1, currentVideoPath));
        }
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }
}
