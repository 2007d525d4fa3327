/*
 * A variant of the image viewer that copies the image into the system gallery when the user
 * leaves, provided the file still exists. On delete it removes the file and, for works bound to a
 * user, the database record. Both paths post a CloseFunctionEvent before finishing.
 */
package com.garsaza.watermark.player.image;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class ImageDisplayActivity extends ImagePlayerActivity {

    private static final String TAG = "ImageDisplayActivity";

    @Override
    public final void handleBack(String path) {
        // If the file has been removed in the meantime, nothing is saved or refreshed, but the
        // close event and finish still happen.
        if (FileUtils.isFileExists(path)) {
            FileUtils.saveImageToSystem(this, path, FileUtils.getFileAllName(path));
            EventBus.getDefault().post(new RefreshWorksEvent(
                    3,
                    path));
        }
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }

    @Override
    public final void finishWithResult() {
        // Unlike the base version, no result Intent is set here. The record is deleted only for
        // works bound to a user, while the file is deleted in either case.
        if (bean.isBindUser()) {
            DbHelper.getInstance(BaseApplication.instance).delete(new WorkDBBean[]{bean.wrapDBBean()});
        }
        FileUtils.deleteFile(filePath);
        //关闭功能性页面
        EventBus.getDefault().post(new CloseFunctionEvent());
        finish();
    }
}
