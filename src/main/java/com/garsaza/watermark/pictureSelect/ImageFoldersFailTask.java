/*
 * Runs on the main thread after ImageFoldersLoadTask gets a null list, and passes the failure
 * message with that request code to onFail when viewRef still yields a view.
 */
package com.garsaza.watermark.pictureSelect;

class ImageFoldersFailTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.ImageFoldersLoadTask parent;
	
	public ImageFoldersFailTask(final com.garsaza.watermark.pictureSelect.ImageFoldersLoadTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if (parent.presenter.viewRef.get() != null) {
			parent.presenter.viewRef.get().onFail(parent.requestCode, "获取数据失败");
		}
	}
}
