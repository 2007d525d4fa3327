/*
 * Starts each media load on a new thread and gives the load tasks a Handler on the main looper,
 * through which they post their results back. Each load method wraps its request code in a task,
 * and that task later posts a success task or a failure task that calls the view. detachView
 * removes the posts still waiting on the handler.
 */
package com.garsaza.watermark.pictureSelect;

import android.os.Handler;
import android.os.Looper;

import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;

public class PictureSelectPresenter extends BasePresenter<BaseView, BaseModel> {
    private Handler mainHandler;
    public PictureSelectPresenter(BaseView view) {
        super(view);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static Handler getMainHandler(PictureSelectPresenter presenter) {
        return presenter.mainHandler;
    }

    @Override
    public final void initModel() {

    }

    @Override
    public void detachView() {
        super.detachView();
        if (mainHandler != null){
            // A null token makes the handler remove every callback and message still queued on it.
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void getAllImage(int requestCode, boolean isGif) {
        new Thread(new ImageFoldersLoadTask(this, isGif, requestCode)).start();
    }

    public void getAllVideo(int requestCode){
        new Thread(new VideoFoldersLoadTask(this, requestCode)).start();
    }

    public void getAllImageAndVideo(int requestCode, boolean isGif, boolean hasVideo, boolean isImage) {
        new Thread(new MediaFoldersLoadTask(this, isGif, hasVideo, isImage, requestCode)).start();
    }
}
