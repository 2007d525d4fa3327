/*
 * Started by PictureSelectPresenter.getAllVideo. It calls loadAllVideo with the camera-roll string
 * only, with no GIF or image flags. It posts VideoFoldersSuccessTask for a non-null list and
 * VideoFoldersFailTask for null on the presenter's main handler.
 */
package com.garsaza.watermark.pictureSelect;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.manager.LocalPictureManager;

import java.util.List;

/**
 * Loads video folders off the main thread, in the same way as ImageFoldersLoadTask.
 */
class VideoFoldersLoadTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter;
	public final int requestCode;
	
	public VideoFoldersLoadTask(final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter, final int requestCode) {
		this.presenter = presenter;
		this.requestCode = requestCode;
	}
	
	@Override
	public void run() {
		List<LocalMediaFolder> localMediaList = LocalPictureManager.getInstance().loadAllVideo(BaseApplication.instance.getString(R.string.camera_roll));
		// An empty list still counts as a success; only null takes the failure path.
		if (localMediaList != null) {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.VideoFoldersSuccessTask(this, localMediaList));
		} else {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.VideoFoldersFailTask(this));
		}
	}
}
