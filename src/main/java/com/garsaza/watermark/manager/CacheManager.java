/*
 * Measures and clears the app's on-disk caches on a single background thread. The size path adds
 * up two cache folders, formats the total with binary units and passes it to a callback. The clear
 * path refuses while downloads are active. Otherwise it wipes both cache folders and the video
 * info, deletes every file under the user-works folder that no database record refers to, and
 * posts ClearCacheEvent. The volatile isRunning and isClearing flags drop requests that overlap a
 * running job.
 */
package com.garsaza.watermark.manager;

import android.app.Activity;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.dao.WorkDBBeanDao;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.db.bean.WorkDBBean;
import com.garsaza.watermark.event.ClearCacheEvent;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.LoadingUtils;
import com.garsaza.watermark.utils.ToastUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;

public class CacheManager {

    /**
     * Holder idiom: the JVM creates the single instance lazily and only once, on the first
     * getInstance call.
     */
    public static final class Holder {
        private static final CacheManager manager = new CacheManager();

        public static CacheManager getManager() {
            return manager;
        }
    }

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return Holder.getManager();
    }

    public void clearHistory() {
    }

    /**
     * The callback is invoked on the executor thread with the formatted size. A call made while a
     * computation is still running returns without ever invoking its callback.
     */
    public void getCacheSize(CacheSizeCallBack callBack) {
        if (isRunning) {
            return;
        }
        isRunning = true;
        service.execute(new Runnable() {
            @Override
            public void run() {

                long size = 0;
                String commonPath = KeepFileLocalManager.getInstance().findCommonPath();
                boolean commonExists = FileUtils.isFileExists(commonPath);
                // Each folder is summed in its own try block, so a failure in one still lets the
                // other's size count.
                if (commonExists) {
                    try {
                        size += getFolderSize(new File(commonPath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String cachePath = KeepFileLocalManager.getInstance().getDiskCacheDir();
                boolean cacheFileExists = FileUtils.isFileExists(cachePath);
                if (cacheFileExists) {
                    try {
                        size += getFolderSize(new File(cachePath));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String f = formatFileSize(size);
                callBack.getSize(f);
                // Reset only after the callback returns, so a slow callback keeps later requests
                // blocked until it finishes.
                isRunning = false;
            }
        });
    }

    private volatile boolean isRunning;


    /**
     * Refused with a toast while downloads run; the toast text is text_cache0 + count +
     * text_cache1, so 3 downloads put "3" between the two strings.
     */
    public void clearCache(Activity activity) {
        List<?> data = DownloadViewModel.getInstance().getDownloading();
        if (!ListUtils.isEmpty(data)) {
            ToastUtil.showCustomTextCenter(BaseApplication.instance.getString(R.string.text_cache0)
                    + data.size() + BaseApplication.instance.getString(R.string.text_cache1));
            return;
        }
        // Extra requests are dropped while a clear runs. The loading dialog is shown on the
        // caller's thread before the work is handed to the executor.
        if (isClearing) {
            return;
        }
        isClearing = true;
        LoadingUtils.showDialog(activity);
        service.execute(new Runnable() {
            @Override
            public void run() {
                // One try block covers every step, so an exception skips the remaining deletions
                // and ClearCacheEvent. The flag reset, data refresh, dialog dismissal and toast
                // after it still run, on the executor thread.
                try {
                    // 缓存
                    String s = KeepFileLocalManager.getInstance().findCommonPath();
                    boolean fileExists = FileUtils.isFileExists(s);
                    if (fileExists) {
                        deleteFolder(new File(s));
                    }
                    FileUtils.deleteAllInDir(KeepFileLocalManager.getInstance().getDiskCacheDir());
                    VideoInfoManager.getInstance().clear();
                    deleteDownloadCache();
                    EventBus.getDefault().post(new ClearCacheEvent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isClearing = false;
                DownloadViewModel.getInstance().refreshData();
                LoadingUtils.dismissDialog();
                ToastUtil.showCustomTextCenter(activity.getString(R.string.message_clean_completed), 1000);
            }
        });
    }

    private volatile boolean isClearing;

    /**
     * Collects the stored paths of the current user's records of types 2, 3 and 1. Every other
     * file under findUserWorks is then deleted, so files that still have a record stay.
     */
    private void deleteDownloadCache() {
        List<String> list = new ArrayList<>();
        List<WorkDBBean> downloadHistory = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(Integer.valueOf(2)));
        if (!ListUtils.isEmpty(downloadHistory)) {
            for (WorkDBBean workBean : downloadHistory) {
                list.add(workBean.getPath());
            }
        }
        List<WorkDBBean> userWork = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(Integer.valueOf(3)));
        if (!ListUtils.isEmpty(userWork)) {
            for (WorkDBBean workBean : userWork) {
                list.add(workBean.getPath());
            }
        }
        List<WorkDBBean> cameraWork = DbHelper.getInstance(BaseApplication.instance).searchByUser(UserManager.getInstance().getId(), WorkDBBean.class, WorkDBBeanDao.Properties.Type.eq(Integer.valueOf(1)));
        if (!ListUtils.isEmpty(cameraWork)) {
            for (WorkDBBean workBean : cameraWork) {
                list.add(workBean.getPath());
            }
        }
        deleteExcept(new File(KeepFileLocalManager.getInstance().findUserWorks()), list);

    }

    /**
     * Deletes files only; directories remain, even when emptied. A null listFiles result, from a
     * non-directory or an unreadable folder, throws inside the try and abandons only that level.
     */
    private void deleteExcept(File file, List<String> except) {
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteExcept(files[i], except);
                } else {
                    File file1 = files[i];
                    // Matching is exact string equality with absolute paths, so a file survives
                    // only if a record stores exactly that absolute path.
                    if (!except.contains(file1.getAbsolutePath())) {
                        FileUtils.deleteFile(file1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //计算文件夹大小
    public long getFolderSize(File file) {
        long size = 0;

        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            //如果下面还有文件
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    public String formatFileSize(long fileByte) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // The "#.00" pattern would render zero as ".00", hence the early return of "0B".
        if (fileByte == 0) {
            return "0B";
        }
        // Thresholds are powers of 1024. For example, 1536 gives 1536/1024 = 1.5, shown as
        // "1.50KB", and 3221225472 gives "3.00GB". A value under 1024 keeps the two decimals, as
        // in "512.00B".
        if (fileByte < 1024) {
            fileSizeString = df.format((double) fileByte) + "B";
        } else if (fileByte < 1048576) {
            fileSizeString = df.format((double) fileByte / 1024) + "KB";
        } else if (fileByte < 1073741824) {
            fileSizeString = df.format((double) fileByte / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileByte / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * A single worker thread, so size computations and clears never overlap and run in submission
     * order.
     */
    private ExecutorService service = Executors.newSingleThreadExecutor();


    /**
     * 递归删除文件夹
     *
     * @param file 文件
     */
    public void deleteFolder(File file) throws Exception {
        try {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    deleteFolder(files[i]);
                } else {
                    FileUtils.deleteFile(files[i]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface CacheSizeCallBack {
        void getSize(String size);
    }

    public interface CacheClearCallBack {
        void clear();
    }


}
