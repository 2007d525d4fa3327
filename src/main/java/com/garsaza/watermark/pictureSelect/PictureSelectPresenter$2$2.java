package com.garsaza.watermark.pictureSelect;

class PictureSelectPresenter$2$2 implements Runnable {
	public final com.garsaza.watermark.pictureSelect.PictureSelectPresenter$2 parent;
	
	public PictureSelectPresenter$2$2(final com.garsaza.watermark.pictureSelect.PictureSelectPresenter$2 parent) {
		this.parent = parent;
	}
	
	@Override
	public void run() {
		// Posted when the video loader returns null, with the caller's request code.
		if (parent.presenter.viewRef.get() != null) {
			parent.presenter.viewRef.get().onFail(parent.requestCode, "获取数据失败");
		}
	}
}
