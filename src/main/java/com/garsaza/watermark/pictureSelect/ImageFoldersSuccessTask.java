/*
 * Runs on the main thread after ImageFoldersLoadTask gets a list, wraps the list in a Bean and
 * hands it with the request code to the view's onSuccess, skipping this when viewRef yields null.
 */
package com.garsaza.watermark.pictureSelect;

import com.garsaza.watermark.base.Bean;

import java.util.List;

class ImageFoldersSuccessTask implements Runnable {
	public final com.garsaza.watermark.pictureSelect.ImageFoldersLoadTask parent;
	public final List list;
	
	public ImageFoldersSuccessTask(final com.garsaza.watermark.pictureSelect.ImageFoldersLoadTask parent, final List list) {
		this.parent = parent;
		this.list = list;
	}
	
	@Override
	public void run() {
		if (parent.presenter.viewRef.get() != null) {
			parent.presenter.viewRef.get().onSuccess(parent.requestCode, new Bean<>(list));
		}
	}
}
