/*
 * Loads the picture folders on a worker thread started by PictureSelectPresenter.getAllImage, then
 * passes the outcome to the main thread through the presenter's handler. A non-null list goes into
 * ImageFoldersSuccessTask and null goes into ImageFoldersFailTask. Each of those holds this task,
 * so it can read the presenter and the request code.
 */
package com.garsaza.watermark.pictureSelect;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.manager.LocalPictureManager;

import java.util.List;

class ImageFoldersLoadTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter;
	public final boolean isGif;
	public final int requestCode;
	
	public ImageFoldersLoadTask(final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter, final boolean isGif, final int requestCode) {
		this.presenter = presenter;
		this.isGif = isGif;
		this.requestCode = requestCode;
	}
	
	@Override
	public void run() {
		List<LocalMediaFolder> localMediaList = LocalPictureManager.getInstance().loadAllPicture(isGif, BaseApplication.instance.getString(R.string.camera_roll));
		// An empty list still counts as a success; only null takes the failure path.
		if (localMediaList != null) {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.ImageFoldersSuccessTask(this, localMediaList));
		} else {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.ImageFoldersFailTask(this));
		}
	}
}
