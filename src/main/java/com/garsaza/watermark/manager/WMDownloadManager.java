/*
 * Wraps OkDownload for the app. The constructor installs an OkDownload singleton whose connections
 * use an OkHttp client with 30-second timeouts and retries. createDownloader registers a
 * DownloadTask in taskMap, or reuses a matching one, and returns its id. startDownloader enqueues
 * the task with this manager as the OkDownload listener, and the download callbacks are relayed to
 * every registered WMDownloadListener. The task tag serves as the started marker: startDownloader
 * sets it, stopDownloader requires it, and taskEnd clears it so the id can be started again.
 * getStatus reports a task's state and offsets through onStatus.
 */
package com.garsaza.watermark.manager;

import android.util.Log;

import androidx.annotation.IntDef;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.MD5Utils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.SpeedCalculator;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BlockInfo;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.liulishuo.okdownload.core.listener.DownloadListener4WithSpeed;
import com.liulishuo.okdownload.core.listener.assist.Listener4SpeedAssistExtend;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

public class WMDownloadManager extends DownloadListener4WithSpeed {

    private static final String TAG="WMDownloadManager";

    /**
     * Every callback carries the OkDownload task id returned by createDownloader.
     */
    public interface WMDownloadListener {
        void onPrepare(int id); //准备下载
        void onStart(int id);
        void onProgress(int id, long currentOffset, long totalLength, long speed);

        void onSuccess(int id);

        void onCancel(int id);

        void onError(int id,String msg);

        void onRemove(int id);
        void onStatus(int id,@TASK_STATUS int status,long currentOffset, long totalLength, int percent);

    }
    public final static int TASK_STATUS_IDLE =0; //未开始
    public final static int TASK_STATUS_RUNNING =1; //正在下载
    public final static int TASK_STATUS_COMPLETED =2; //下载完成

    @IntDef({TASK_STATUS_IDLE, TASK_STATUS_RUNNING, TASK_STATUS_COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TASK_STATUS {
    }
    /**
     * Entries are only ever added; removeDownloader leaves the task here, so createDownloader
     * still returns the same id for it.
     */
    private final Map<Integer, DownloadTask> taskMap =new HashMap<>();
    /**
     * Held as a set, so adding the same listener twice registers it once.
     */
    private final Set<WMDownloadListener> listeners=new HashSet<>();

    private final List<String> needRedirectUrlList = new ArrayList<>();

    private WMDownloadManager() {
        DownloadOkHttp3Connection.Factory factory = new DownloadOkHttp3Connection.Factory();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Host names are checked by the platform's default HTTPS verifier.
        builder.hostnameVerifier(WMDownloadManager::isHostnameTrusted);
        factory.setBuilder(builder);

        OkDownload.Builder downloadBuilder = new OkDownload.Builder(BaseApplication.instance)
                .connectionFactory(factory);
        // Sets the configured instance as the one OkDownload.with() returns, so getInstance should
        // run before other code uses OkDownload.
        OkDownload.setSingletonInstance(downloadBuilder.build());
    }

    private static boolean isHostnameTrusted(String hostname, SSLSession session) {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }


    public static WMDownloadManager getInstance(){
        return WMDownloadManager.Holder.manager;
    }

    public void addListener(WMDownloadListener listener) {
        listeners.add(listener);
    }

    @Override
    public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {
        Log.i(TAG,"【1、connectEnd】id = "+task.getId());
    }

    @Override
    public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {
        Log.i(TAG,"【1、connectStart】id = "+task.getId());

    }

    @Override
    public void taskStart(@NonNull DownloadTask task) {
        Log.i(TAG,"【1、taskStart】id = "+task.getId());
    }

    @Override
    public void infoReady(@NonNull DownloadTask task, @NonNull BreakpointInfo info, boolean fromBreakpoint, @NonNull Listener4SpeedAssistExtend.Listener4SpeedModel model) {
       // onStart is raised here, once the breakpoint info is ready, rather than in taskStart,
       // which only logs.
       for (WMDownloadListener listener : listeners) {
            listener.onStart(task.getId());
       }
    }

    @Override
    public void blockEnd(@NonNull DownloadTask task, int blockIndex, BlockInfo info, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progressBlock(@NonNull DownloadTask task, int blockIndex, long currentBlockOffset, @NonNull SpeedCalculator blockSpeed) {

    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, @NonNull SpeedCalculator taskSpeed) {
        // The total length comes from the task's breakpoint info; progress callbacks arrive at
        // most every 250 ms, as set in createDownloader.
        long totalLength = task.getInfo().getTotalLength();
        for (WMDownloadListener listener : listeners) {
            listener.onProgress(task.getId(),currentOffset,totalLength,taskSpeed.getBytesPerSecondAndFlush());
        }
    }

    @Override
    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause, @NonNull SpeedCalculator taskSpeed) {
        Log.i(TAG, "【8、taskEnd】" + cause.name()+"："+(realCause!=null ? realCause.getMessage() : "无异常"));
        if (cause==EndCause.COMPLETED){
            //下载成功
            for (WMDownloadListener listener : listeners) {
                listener.onSuccess(task.getId());
            }
        }else if (cause==EndCause.CANCELED){
            Log.i(TAG,"【用户取消】");
            for (WMDownloadListener listener : listeners) {
                listener.onCancel(task.getId());
            }
        }else if (cause==EndCause.ERROR){
            String errMsg="ERROR";
            // Example: a message starting with "failed to connect to ..." becomes "network error";
            // any other error, or one without a message, gives "ERROR".
            if (realCause != null && realCause.getMessage() != null && realCause.getMessage().startsWith("failed to connect")){
                errMsg="network error";
            }
            Log.i(TAG,"【任务出错】");
            for (WMDownloadListener listener : listeners) {
                listener.onError(task.getId(),errMsg);
            }
        }else if (cause==EndCause.FILE_BUSY
                || cause==EndCause.SAME_TASK_BUSY
                || cause==EndCause.PRE_ALLOCATE_FAILED){
            //下载失败
            Log.i(TAG,"【taskEnd】"+cause.name());
            // The end-cause name itself becomes the error message.
            String errMsg=cause.name();
            for (WMDownloadListener listener : listeners) {
               listener.onError(task.getId(),errMsg);
           }
        }
        // Runs for every end cause, including ones that notify no listener, so the id can be
        // started again and stopDownloader then does nothing.
        task.setTag(null);
    }

    //id 是唯一的通过id获取taskMap中的任务
    public void getStatus(int id){
        DownloadTask task = taskMap.get(id);
        // An unknown id is only logged, and no onStatus is sent.
        if (task==null){
            Log.i(TAG,"getStatus task == null");
            return;
        }
        StatusUtil.Status status = StatusUtil.getStatus(task);
        @TASK_STATUS int dStatus=TASK_STATUS_IDLE;
        // PENDING counts as running, and UNKNOWN counts as idle.
        switch (status) {
            case UNKNOWN:
            case IDLE:{
                dStatus = TASK_STATUS_IDLE;//任务未开始
                break;
            }
            case PENDING:
            case RUNNING: {
                dStatus = TASK_STATUS_RUNNING;//任务正在下载
                break;
            }
            case COMPLETED:
                dStatus = TASK_STATUS_COMPLETED;//任务已经下载完成
                break;
        }
        long totalLength =0;
        BreakpointInfo currentInfo=null;
        long currentOffset=0;
        int percent=0;
        boolean hasComplete = StatusUtil.isCompleted(task);
        Log.i(TAG,"hasComplete = "+hasComplete);
        // A completed task reports offset, length and percent as 0; file existence is only logged.
        if (dStatus==TASK_STATUS_COMPLETED){
            //检查本地文件是否存在
            String fullFilename=task.getParentFile().getAbsolutePath() + File.separator + task.getFilename();
            if (FileUtils.isFileExists(fullFilename)){
                Log.i(TAG,"isFileExists");
            }else {
                Log.i(TAG,"not isFileExists");
            }
        }else {
            currentInfo = StatusUtil.getCurrentInfo(task);
            if (currentInfo!=null){
                totalLength = currentInfo.getTotalLength();
                long totalOffset = currentInfo.getTotalOffset();
                // Example: 2,500,000 of 10,000,000 bytes gives 25; the float result is truncated,
                // so 999 of 1000 gives 99. A zero length or an offset past the length leaves all
                // values at 0.
                if (totalLength!=0 && totalOffset<=totalLength){
                    percent=(int)(100*((float)totalOffset/totalLength));
                    currentOffset = totalOffset;
                }
            }
        }
        Log.i(TAG,"getStatus dStatus = "+dStatus +" id = "+id+" currentOffset = "+currentOffset+" totalLength = "+totalLength);
        for (WMDownloadListener listener : listeners) {
            listener.onStatus(id, dStatus, currentOffset, totalLength, percent);
        }
    }

    public void removeListener(WMDownloadListener listener) {
        listeners.remove(listener);
    }

    public int createDownloader(String url, File parentFile, String filename, int connectionCount) {
        // A task with the same URL, parent folder path and filename is reused as is, even if
        // connectionCount differs.
        for (Map.Entry<Integer, DownloadTask> entry : taskMap.entrySet()) {
            DownloadTask task = entry.getValue();
            if (Objects.equals(task.getUrl(), url) &&
                    Objects.equals(task.getParentFile().getAbsolutePath(), parentFile.getAbsolutePath()) &&
                    Objects.equals(task.getFilename(), filename)){
                return entry.getKey();
            }
        }
        // With pass-if-completed set, an already finished file is reported complete instead of
        // being downloaded again.
        DownloadTask task = new DownloadTask.Builder(url, parentFile)
                .setFilename(filename)
                .setMinIntervalMillisCallbackProcess(250)
                .setConnectionCount(connectionCount)
                .setPassIfAlreadyCompleted(true)
                .build();
        taskMap.put(task.getId(), task);
        return task.getId();
    }

    public boolean startDownloader(int id) {
        DownloadTask task = taskMap.get(id);
        // An unknown id or a task not yet ended both fail, and listeners get onError with a null
        // message.
        if (task!=null && task.getTag()==null) {
            task.enqueue(this);
            // The tag is an MD5 of URL plus filename; the shown code only checks whether it is
            // null.
            task.setTag(MD5Utils.stringToMD5(task.getUrl()+ task.getFilename()));
            Log.i(TAG,"startDownloader success");
            Log.i(TAG,"listeners.size = "+listeners.size());
            for (WMDownloadListener listener : listeners) {
               listener.onPrepare(task.getId());
           }
            return true;
        }
        Log.i(TAG,"startDownloader fail");
        for (WMDownloadListener listener : listeners) {
            listener.onError(id,null);
        }
        return false;
    }

    public void stopDownloader(int id){
        DownloadTask task = taskMap.get(id);
        // Only started tasks are cancelled; the cancel then arrives through taskEnd as onCancel.
        if (task!=null  && task.getTag()!=null){
            task.cancel();
        }
    }

    public void removeDownloader(int id){
        // Drops OkDownload's stored resume info for this id; the task itself stays in taskMap.
        OkDownload.with().breakpointStore().remove(id);
        for (WMDownloadListener listener : listeners) {
            listener.onRemove(id);
        }
    }

    public void setOnOnError(int id) {
        for (WMDownloadListener listener : listeners) {
            listener.onError(id,null);
        }
    }

    /**
     * Replaces the list; null or empty input clears it.
     */
    public void setNeedRedirectUrl(List<String> list) {
        needRedirectUrlList.clear();
        if (!ListUtils.isEmpty(list)) {
            needRedirectUrlList.addAll(list);
        }
    }

    public List<String> getNeedRedirectUrlList() {
        return needRedirectUrlList;
    }



    /**
     * The manager, and with it the OkDownload setup, is built on the first getInstance call.
     */
    private static class Holder {
        public static WMDownloadManager manager =new WMDownloadManager();
    }
}
