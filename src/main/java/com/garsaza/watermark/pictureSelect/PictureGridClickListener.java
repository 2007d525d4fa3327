package com.garsaza.watermark.pictureSelect;

import android.view.View;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsaza.watermark.bean.LocalMedia;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.ToastUtil;

import java.io.File;

import org.jetbrains.annotations.NotNull;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Grid click handler. The ADD placeholder asks for media access again. For a picture, it checks
 * that the file exists, makes sure targetDir exists, and then either delivers the file as it is or
 * compresses it first.
 */
class PictureGridClickListener implements OnItemClickListener {
	public final PictureSelectActivity activity;
	public final String targetDir;
	
	public PictureGridClickListener(final PictureSelectActivity activity, final String targetDir) {
		this.activity = activity;
		this.targetDir = targetDir;
	}
	
	@Override
	public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> adapter, @NonNull @NotNull View view, int position) {
		// The position indexes the adapter's current list, which may be a chosen folder or may
		// start with the ADD placeholder, which asks for media access again.
		if (((LocalMedia) PictureSelectActivity.getLocalPictureAdapter(activity).getData().get(position)).getItemType() == LocalMedia.ADD) {
			activity.requestPermissionsAdd();
			return;
		}
		String filePath = ((LocalMedia) PictureSelectActivity.getLocalPictureAdapter(activity).getData().get(position)).getPath();
		if (!FileUtils.isFileExists(filePath)) {
			ToastUtil.showCustomTextCenter("文件不存在", 1000L);
			return;
		}
		// Creates the whole directory chain before Luban writes into it.
		if (!FileUtils.isFileExists(targetDir)) {
			new File(targetDir).mkdirs();
		}
		// Animated PNGs skip compression, and their original path is delivered.
		if (FileUtils.isAPngFile(filePath)) {
			LoadingUtils.dismissDialog();
			// The listener is null once PictureSelectActivity.onDestroy has cleared it. The
			// selection is then dropped.
			if (PictureSelectCallBack.getListener() != null) {
				PictureSelectCallBack.getListener().onSelect(filePath, activity);
			}
			return;
		}

		LoadingUtils.showDialog(activity);

		// Luban's ignoreBy is in kilobytes, so files under about 2 MB are not compressed.
		Luban.with(activity)
				.load(filePath)
				.ignoreBy(2048)
				.filter(new SkipGifWebpCompressionPredicate())
				.setTargetDir(targetDir)
				.setCompressListener(new OnCompressListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(File file) {
						LoadingUtils.dismissDialog();
						if (PictureSelectCallBack.getListener() != null) {
							PictureSelectCallBack.getListener().onSelect(file.getAbsolutePath(), activity);
						}
					}

					@Override
					public void onError(Throwable e) {
						LoadingUtils.dismissDialog();
						ToastUtil.showCustomTextCenter("图片处理失败", 1000L);
					}
				})
				.launch();
	}
}
