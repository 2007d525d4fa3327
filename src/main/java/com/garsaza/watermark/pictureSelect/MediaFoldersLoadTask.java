/*
 * Loads folders of mixed media on a worker thread started by
 * PictureSelectPresenter.getAllImageAndVideo. The three flags from that call decide what
 * loadAllMedia includes. The outcome goes back to the main thread through the presenter's handler:
 * MediaFoldersSuccessTask for a non-null list, MediaFoldersFailTask for null.
 */
package com.garsaza.watermark.pictureSelect;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.manager.LocalPictureManager;

import java.util.List;

class MediaFoldersLoadTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter;
	public final boolean isGif;
	public final boolean hasVideo;
	public final boolean isImage;
	public final int requestCode;
	
	public MediaFoldersLoadTask(final com.garsaza.watermark.pictureSelect.PictureSelectPresenter presenter, final boolean isGif, final boolean hasVideo, final boolean isImage, final int requestCode) {
		this.presenter = presenter;
		this.isGif = isGif;
		this.hasVideo = hasVideo;
		this.isImage = isImage;
		this.requestCode = requestCode;
	}
	
	@Override
	public void run() {
		// The argument order here differs from loadAllPicture: the camera-roll string comes first,
		// then isGif, hasVideo and isImage. Keep this order if the call changes.
		List<LocalMediaFolder> localMediaList = LocalPictureManager.getInstance().loadAllMedia(BaseApplication.instance.getString(R.string.camera_roll), isGif, hasVideo, isImage);
		// An empty list is still delivered as a success; only null means failure.
		if (localMediaList != null) {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.MediaFoldersSuccessTask(this, localMediaList));
		} else {
			PictureSelectPresenter.getMainHandler(presenter).post(new com.garsaza.watermark.pictureSelect.MediaFoldersFailTask(this));
		}
	}
}
