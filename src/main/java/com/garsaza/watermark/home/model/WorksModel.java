/*
 * Builds the lists of the current user's saved works (audio, image, video and subtitle) off the
 * main thread and hands them back on it. Each public getter queues one job on a single background
 * thread, so jobs run one at a time in call order. A job reads the user's database rows for one
 * work type, and for three of the types also scans a local works directory for matching files. It
 * then wraps the result in a fixed success response and posts the callback to the main looper.
 * reportErrors wraps every job, so a throwable raised while building a list goes to the error
 * callback on the main thread.
 */
package com.garsaza.watermark.home.model;

import android.os.Handler;
import android.os.Looper;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.base.BaseModel;
import com.garsaza.watermark.bean.ListBean;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.bean.works.SubtitleBean;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.dao.WorkDBBeanDao;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.http.httpBean.BaseResponse;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.MediaUtils;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WorksModel extends BaseModel {
    private static final String TAG = "WorksModel";
    /**
     * Both success and error callbacks are posted through this handler, so callers receive them on
     * the main thread rather than on the worker.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One worker thread runs all four list jobs in sequence. A second request waits until the
     * previous scan, including its per-file duration reads, has finished.
     */
    private ExecutorService workThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * Lists audio works: database rows of type 3 come first, then each .m4a file in the audio
     * works directory, in the order listFiles returns them. Directory files are marked as not
     * bound to a user because they have no database row.
     */
    public void getAudioList(Consumer<BaseResponse<ListBean<AudioBean>>> consumer, Consumer<Throwable> errorCallback) {
        workThreadExecutor.execute(reportErrors(() -> {
            BaseResponse<ListBean<AudioBean>> response = new BaseResponse<>();
            response.setStatus(200);
            response.setMessage("");
            ListBean.ListResBean<AudioBean> listResBean = new ListBean.ListResBean<>();
            List<AudioBean> imageBeans = new ArrayList<>();
            // work type 3: audio
            List<WorkDBBean> searchByUser = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(3));
            // The loop is skipped when there are no rows, so the list starts empty and only the
            // directory scan can add entries.
            if (!ListUtils.isEmpty(searchByUser)) {
                for (int i = 0; i < searchByUser.size(); i++) {
                    WorkDBBean workDBBean = searchByUser.get(i);
                    imageBeans.add(new AudioBean(workDBBean));
                }
            }
            String audioDirectory = KeepFileLocalManager.getInstance().findWorksAudioDir();
            File file = new File(audioDirectory);
            // A missing directory is not an error; the response then carries only the database
            // rows.
            if (file.exists()) {
                File[] files = file.listFiles();
                // listFiles returns null when the path is not a directory or cannot be read. Both
                // null and an empty array leave the list as the database rows alone.
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File fileItem = files[i];
                        // The suffix check is case-sensitive, so a file named clip.M4A is skipped.
                        // Subdirectories are not descended into.
                        if (fileItem.isFile() && fileItem.getAbsolutePath().endsWith(".m4a")) {
                            String filePath = fileItem.getAbsolutePath();
                            // Each file's duration is read from the file itself on this worker
                            // thread, one file at a time, which keeps that media access off the
                            // main thread.
                            long duration = MediaUtils.getAudioDuration(filePath);
                            AudioBean imageBean = new AudioBean(fileItem, duration);
                            imageBean.setBindUser(false);
                            imageBeans.add(imageBean);
                        }
                    }
                }
            }


            listResBean.setList(imageBeans);

            ListBean<AudioBean> listBean = new ListBean<>();
            listBean.setRes(listResBean);
            listBean.setCode(200);
            listBean.setMsg("");
            response.setData(listBean);
            response.setStatus(200);
            response.setMessage("");
            // The response is fully built before posting, and consumer runs on the main thread. If
            // consumer throws, the error is rethrown there as a RuntimeException. By then this job
            // has already returned, so reportErrors never sees it and errorCallback is not called.
            mainHandler.post(() -> {
                try {
                    consumer.accept(response);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            });
        }, errorCallback));
    }

    /**
     * Follows the same flow as getAudioList, using type 1 rows and the image works directory. A
     * file is kept when FileUtils recognises it as PNG or JPEG, and no duration is read.
     */
    public void getImageList(Consumer<BaseResponse<ListBean<ImageBean>>> consumer, Consumer<Throwable> errorCallback) {
        workThreadExecutor.execute(reportErrors(() -> {
            BaseResponse<ListBean<ImageBean>> response = new BaseResponse<>();
            response.setStatus(200);
            response.setMessage("");
            ListBean.ListResBean<ImageBean> listResBean = new ListBean.ListResBean<>();
            List<ImageBean> imageBeans = new ArrayList<>();
            // work type 1: image
            List<WorkDBBean> searchByUser = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(1));
            if (!ListUtils.isEmpty(searchByUser)) {
                for (int i = 0; i < searchByUser.size(); i++) {
                    WorkDBBean workDBBean = searchByUser.get(i);
                    imageBeans.add(new ImageBean(workDBBean));
                }
            }
            String imageDirectory = KeepFileLocalManager.getInstance().findWorksImageDir();
            File file = new File(imageDirectory);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File fileItem = files[i];
                        if (fileItem.isFile() && (FileUtils.isPngFile(fileItem.getAbsolutePath())
                                || FileUtils.isJPEGFile(fileItem.getAbsolutePath()))) {
                            ImageBean imageBean = new ImageBean(fileItem);
                            imageBean.setBindUser(false);
                            imageBeans.add(imageBean);
                        }
                    }
                }
            }


            listResBean.setList(imageBeans);

            ListBean<ImageBean> listBean = new ListBean<>();
            listBean.setRes(listResBean);
            listBean.setCode(200);
            listBean.setMsg("");
            response.setData(listBean);
            response.setStatus(200);
            response.setMessage("");
            mainHandler.post(() -> {
                try {
                    consumer.accept(response);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            });
        }, errorCallback));
    }

    /**
     * Subtitles come only from database rows of type 4. No directory is scanned here, so files on
     * disk never appear in this list.
     */
    public void getSubtitleList(Consumer<BaseResponse<ListBean<SubtitleBean>>> consumer, Consumer<Throwable> errorCallback) {
        workThreadExecutor.execute(reportErrors(() -> {
            BaseResponse<ListBean<SubtitleBean>> response = new BaseResponse<>();
            response.setStatus(200);
            response.setMessage("");
            ListBean.ListResBean<SubtitleBean> listResBean = new ListBean.ListResBean<>();
            List<SubtitleBean> subtitleBeans = new ArrayList<>();
            // work type 4: subtitle
            List<WorkDBBean> searchByUser = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(4));
            if (!ListUtils.isEmpty(searchByUser)) {
                for (int i = 0; i < searchByUser.size(); i++) {
                    WorkDBBean workDBBean = searchByUser.get(i);
                    subtitleBeans.add(new SubtitleBean(workDBBean));
                }
            }
            listResBean.setList(subtitleBeans);

            ListBean<SubtitleBean> listBean = new ListBean<>();
            listBean.setRes(listResBean);
            listBean.setCode(200);
            listBean.setMsg("");
            response.setData(listBean);
            response.setStatus(200);
            response.setMessage("");
            mainHandler.post(() -> {
                try {
                    consumer.accept(response);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            });
        }, errorCallback));
    }

    /**
     * Follows the same flow as getAudioList, using type 2 rows and .mp4 files from the video works
     * directory, with each duration read through MediaUtils.getVideoDuration. The suffix match is
     * case-sensitive.
     */
    public void getVideoList(Consumer<BaseResponse<ListBean<VideoBean>>> consumer, Consumer<Throwable> errorCallback) {
        workThreadExecutor.execute(reportErrors(() -> {
            BaseResponse<ListBean<VideoBean>> response = new BaseResponse<>();
            response.setStatus(200);
            response.setMessage("");
            ListBean.ListResBean<VideoBean> listResBean = new ListBean.ListResBean<>();
            List<VideoBean> imageBeans = new ArrayList<>();
            // work type 2: video
            List<WorkDBBean> searchByUser = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(2));
            if (!ListUtils.isEmpty(searchByUser)) {
                for (int i = 0; i < searchByUser.size(); i++) {
                    WorkDBBean workDBBean = searchByUser.get(i);
                    imageBeans.add(new VideoBean(workDBBean));
                }
            }
            String videoDirectory = KeepFileLocalManager.getInstance().findWorksVideoDir();
            File file = new File(videoDirectory);
            if (file.exists()) {
                File[] files = file.listFiles();
                if (files != null && files.length != 0) {
                    for (int i = 0; i < files.length; i++) {
                        File fileItem = files[i];
                        if (fileItem.isFile() && fileItem.getAbsolutePath().endsWith(".mp4")) {
                            String filePath = fileItem.getAbsolutePath();
                            long duration = MediaUtils.getVideoDuration(filePath);
                            VideoBean imageBean = new VideoBean(fileItem, duration);
                            imageBean.setBindUser(false);
                            imageBeans.add(imageBean);
                        }
                    }
                }
            }


            listResBean.setList(imageBeans);

            ListBean<VideoBean> listBean = new ListBean<>();
            listBean.setRes(listResBean);
            listBean.setCode(200);
            listBean.setMsg("");
            response.setData(listBean);
            response.setStatus(200);
            response.setMessage("");
            mainHandler.post(() -> {
                try {
                    consumer.accept(response);
                } catch (Throwable e) {
                    throw new RuntimeException(e);
                }
            });
        }, errorCallback));
    }

    /**
     * Wraps a job so that any Throwable it throws, such as a database or file-scan failure, is
     * caught on the worker and reported to errorCallback on the main thread. If errorCallback
     * itself throws, that error is rethrown on the main thread as a RuntimeException.
     */
    private Runnable reportErrors(Runnable task, Consumer<Throwable> errorCallback) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                mainHandler.post(() -> {
                    try {
                        errorCallback.accept(e);
                    } catch (Throwable t) {
                        throw new RuntimeException(t);
                    }
                });
            }
        };
    }
}
