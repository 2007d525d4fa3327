/*
 * Connects the works screen's view to WorksModel and keeps the last list fetched for each work
 * type. The audio, subtitle and video getters first replay their cached list to the view when it
 * is non-empty, then ask the model for a fresh one. As a result, the view can receive onSuccess
 * twice for one call: the cached data at once, then the new list later on the main thread. Fresh
 * results replace the cache, and any model error is reported through onFail with the same type
 * value the caller passed in.
 */
package com.garsaza.watermark.home.presenter;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.bean.works.SubtitleBean;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.home.model.WorksModel;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class WorksPresenter extends BasePresenter<BaseView, WorksModel> {
    /**
     * Holds the last list delivered for each work type. Each successful fetch replaces it
     * wholesale, even with an empty list. These start empty, so nothing is replayed before the
     * first fetch.
     */
    private List<VideoBean> videoBeans = new ArrayList<>();
    private List<AudioBean> audioBeans = new ArrayList<>();
    private List<ImageBean> imageBeans = new ArrayList<>();
    private List<SubtitleBean> subtitleBeans = new ArrayList<>();

    public WorksPresenter(BaseView mView) {
        super(mView);

    }

    @Override
    public final void initModel() {
        model = new WorksModel();
    }


    /**
     * Deletes the database row only for works bound to a user, since directory-only files have
     * none. Deletes the file on disk only when isDeleteFile is true. For an unbound item with
     * isDeleteFile false, nothing happens. The cached imageBeans list is not changed here.
     */
    public void deleteWork(ImageBean item, boolean isDeleteFile) {
        if (item.isBindUser()) {
            DbHelper.getInstance(BaseApplication.instance).delete(item.wrapDBBean());
        }
        if (isDeleteFile) {
            FileUtils.deleteFile(item.getPath());
        }
    }


    /**
     * type is only passed through to onSuccess and onFail, so the view can tell which request
     * answered.
     */
    public void getAudioList(int type) {
        loadAudioCache(type);
        model.getAudioList(new Consumer<BaseResponse<ListBean<AudioBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean<AudioBean>> listBeanBaseResponse) throws Throwable {
                // Runs on the main thread, posted there by the model. The cache is swapped before
                // the view is told.
                List<AudioBean> list = listBeanBaseResponse.getData().getRes().getList();
                audioBeans = list;
                // viewRef.get() can return null once the view is gone. The fresh list is still
                // cached for the next call.
                if (viewRef.get() != null) {
                    viewRef.get().onSuccess(type, new Bean<>(audioBeans));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                // The throwable is not passed on; the view receives only a fixed message for this
                // type.
                if (viewRef.get() != null) {
                    viewRef.get().onFail(type, "系统错误！");
                }
            }
        });
    }

    /**
     * No cached list is replayed first, so the view hears only from the model.
     */
    public void getImageList(int type) {
        model.getImageList(new Consumer<BaseResponse<ListBean<ImageBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean<ImageBean>> listBeanBaseResponse) throws Throwable {
                List<ImageBean> list = listBeanBaseResponse.getData().getRes().getList();
                imageBeans = list;
                if (viewRef.get() != null) {
                    viewRef.get().onSuccess(type, new Bean<>(imageBeans));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(type, "系统错误！");
                }
            }
        });
    }

    public void getSubtitleList(int type) {
        loadSubtitleCache(type);
        model.getSubtitleList(new Consumer<BaseResponse<ListBean<SubtitleBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean<SubtitleBean>> listBeanBaseResponse) throws Throwable {
                List<SubtitleBean> list = listBeanBaseResponse.getData().getRes().getList();
                subtitleBeans = list;
                if (viewRef.get() != null) {
                    viewRef.get().onSuccess(type, new Bean<>(subtitleBeans));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(type, "系统错误！");
                }
            }
        });

    }

    public void getVideoList(int type) {
        loadVideoCache(type);
        model.getVideoList(new Consumer<BaseResponse<ListBean<VideoBean>>>() {
            @Override
            public void accept(BaseResponse<ListBean<VideoBean>> listBeanBaseResponse) throws Throwable {
                List<VideoBean> list = listBeanBaseResponse.getData().getRes().getList();
                videoBeans = list;
                if (viewRef.get() != null) {
                    viewRef.get().onSuccess(type, new Bean<>(videoBeans));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Throwable {
                if (viewRef.get() != null) {
                    viewRef.get().onFail(type, "系统错误！");
                }
            }
        });
    }


    /**
     * Replays the cached audio list synchronously on the calling thread while holding the
     * presenter's lock. An unset or empty cache delivers nothing, so the first call gets only the
     * model's answer.
     */
    private void loadAudioCache(int type) {
        synchronized (this) {
            if (ListUtils.isEmpty(audioBeans)) {
                return;
            }
            if (viewRef.get() != null) {
                viewRef.get().onSuccess(type, new Bean<>(audioBeans));
            }
        }
    }

    /**
     * Holds the same replay for image works, under the same lock.
     */
    private void loadImageCache(int type) {
        synchronized (this) {
            if (ListUtils.isEmpty(imageBeans)) {
                return;
            }
            if (viewRef.get() != null) {
                viewRef.get().onSuccess(type, new Bean<>(imageBeans));
            }
        }
    }

    /**
     * Replays cached subtitles; an empty cache, including one emptied by an empty fetch, sends
     * nothing.
     */
    private void loadSubtitleCache(int type) {
        synchronized (this) {
            if (ListUtils.isEmpty(subtitleBeans)) {
                return;
            }
            if (viewRef.get() != null) {
                viewRef.get().onSuccess(type, new Bean<>(subtitleBeans));
            }
        }
    }

    /**
     * Replays cached videos before getVideoList asks the model, so the view first sees the
     * previous list.
     */
    private void loadVideoCache(int type) {
        synchronized (this) {
            if (ListUtils.isEmpty(videoBeans)) {
                return;
            }
            if (viewRef.get() != null) {
                viewRef.get().onSuccess(type, new Bean<>(videoBeans));
            }
        }
    }
}
