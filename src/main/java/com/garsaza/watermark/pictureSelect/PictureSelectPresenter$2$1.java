package com.garsaza.watermark.pictureSelect;

import com.garsaza.watermark.base.Bean;

import java.util.List;

class PictureSelectPresenter$2$1 implements Runnable {
	public final com.garsaza.watermark.pictureSelect.PictureSelectPresenter$2 parent;
	public final List list;
	
	public PictureSelectPresenter$2$1(final com.garsaza.watermark.pictureSelect.PictureSelectPresenter$2 parent, final List list) {
		this.parent = parent;
		this.list = list;
	}
	
	@Override
	public void run() {
		// Runs on the main thread. If the view is gone, the video result is dropped.
		if (parent.presenter.viewRef.get() != null) {
			parent.presenter.viewRef.get().onSuccess(parent.requestCode, new Bean<>(list));
		}
	}
}
