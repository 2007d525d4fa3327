/*
 * Ends an audio result screen in one of two ways: saving the audio to the system and posting a
 * works-refresh event, or discarding it by deleting its database record and file. Both paths post
 * CloseFunctionEvent and finish the activity.
 */
package com.garsaza.watermark.player.audio;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class AudioDisplayActivity extends AudioPlayerActivity {
    private final static String TAG = "AudioDisplayActivity";
    

    @Override
    public final void saveToSystem(String filePath) {
        // If the file is missing, nothing is saved, but the close event and finish still happen.
        if (FileUtils.isFileExists(filePath)) {
            FileUtils.saveAudioToSystem(this, filePath, FileUtils.getFileAllName(filePath));
            EventBus.getDefault().post(new RefreshWorksEvent(
                    2, filePath));
        }
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }

    @Override
    public final void finishWithEditResult() {
        //删除已保存的音频作品记录
        if (audioBean.isBindUser()) {
            DbHelper.getInstance(BaseApplication.instance).delete(new WorkDBBean[]{audioBean.wrapDBBean()});
        }
        //删除音频原文件
        FileUtils.deleteFile(path);
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }
}
