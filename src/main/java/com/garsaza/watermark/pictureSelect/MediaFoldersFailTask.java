/*
 * Runs on the main thread after MediaFoldersLoadTask gets a null list, and passes the failure
 * message with that request code to onFail when viewRef still yields a view.
 */
package com.garsaza.watermark.pictureSelect;

class MediaFoldersFailTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.MediaFoldersLoadTask parent;
	
	public MediaFoldersFailTask(final com.garsaza.watermark.pictureSelect.MediaFoldersLoadTask parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		if (parent.presenter.viewRef.get() != null) {
			parent.presenter.viewRef.get().onFail(parent.requestCode, "获取数据失败");
		}
	}
}
