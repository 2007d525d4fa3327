/*
 * Shows a fixed list of downloads in a RecyclerView and drives them through WMDownloadManager,
 * which reports back through the WMDownloadListener methods this activity implements. initData
 * registers the listener, resolves the target directory and builds the adapter, and only then
 * calls initView, which fills the bean list, wires row clicks and creates one downloader per URL.
 * Each callback finds its bean by a linear search on id, rewrites its progress, status or message,
 * and usually refreshes that row. The listener is removed in onPause and added again in onResume.
 */
package com.garsaza.watermark.test;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.WMDownloadAdapter;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.WMDownloadBean;
import com.garsaza.watermark.databinding.ActivityFileDownloadBinding;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.manager.WMDownloadManager;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.liulishuo.okdownload.core.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件下载测试
 */
public class FileDownloadTestActivity extends BaseActivity implements WMDownloadManager.WMDownloadListener {

    /**
     * Assigned in initData and null before that.
     */
    public ActivityFileDownloadBinding binding;

    private static final String TAG = "VideoPlayerTestActivity";
    /**
     * Created in initData before initView runs, but the callbacks still null-check it before
     * refreshing a row.
     */
    private WMDownloadAdapter adapter;
    /**
     * Backing list handed to the adapter; the callbacks use an index into this list as the adapter
     * position, so its order must match the adapter's rows.
     */
    private List<WMDownloadBean> downloadBeans = new ArrayList<WMDownloadBean>();
    /**
     * Directory every downloader writes into, taken from KeepFileLocalManager in initData;
     * initView needs it set first because it builds a File from it.
     */
    private String parentPath;

    private void initView() {
        downloadBeans.add(new WMDownloadBean("https://cdn.files-a.example/download/version/weixin8049android2600_0x2800313d_arm64.apk"));
        downloadBeans.add(new WMDownloadBean("http://cdn.files-b.example/app/app-v1.2.4_BDSOUSUO-XS-1.apk"));
        downloadBeans.add(new WMDownloadBean("http://cdn.files-b.example/app/app-v1.3.3_BDSOUSUO-XS-1.apk"));
        downloadBeans.add(new WMDownloadBean("https://cdn.llscdn.com/yy/files/xs8qmxn8-lls-LLS-5.8-800-20171207-111607.apk"));

        // The list goes to the adapter before any ids exist; the loop at the end of this method
        // fills them in.
        adapter.setList(downloadBeans);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                WMDownloadBean wmDownloadBean = downloadBeans.get(position);
                // While id still holds its default 0, as it does before the loop below assigns it,
                // a click does nothing.
                if (wmDownloadBean.id == 0) {
                    return;
                }
                // Status 0 and 2 both start the downloader, 1 stops it, 3 only shows a toast, and
                // any other value does nothing.
                switch (wmDownloadBean.downloadStatus) {
                    case 0://点击开始下载
                    case 2:
                        WMDownloadManager.getInstance().startDownloader(wmDownloadBean.id);
                        break;
                    case 1://点击暂停
                        WMDownloadManager.getInstance().stopDownloader(wmDownloadBean.id);
                        break;
                    case 3:
                        ToastUtil.showCustomTextCenter("已经下载完成");
                        break;
                }
            }
        });

        for (WMDownloadBean wmDownloadBean : downloadBeans) {
            // createDownloader returns the id that every callback below is matched against; the
            // file name is derived from the URL by FileUtils.getFileAllName.
            wmDownloadBean.id = WMDownloadManager.getInstance().createDownloader(wmDownloadBean.url, new File(parentPath), FileUtils.getFileAllName(wmDownloadBean.url), 1);

            // The returned value is discarded; bean fields change only through the listener
            // callbacks.
            WMDownloadManager.getInstance().getStatus(wmDownloadBean.id);
        }
    }


    /**
     * Launch helper; the intent carries no extras.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, FileDownloadTestActivity.class);
        context.startActivity(starter);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_file_download;
    }

    @Override
    public final void initView2() {

    }

    private void bindView(@NonNull FileDownloadTestActivity binding) {
    }

    @Override
    public final void initData() {
        // Registered before initView creates the downloaders, so callbacks they trigger already
        // reach this activity; onResume adds it again.
        WMDownloadManager.getInstance().addListener(this);
        parentPath = KeepFileLocalManager.getInstance().findCommonPath();
        binding = ActivityFileDownloadBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        adapter = new WMDownloadAdapter();
        binding.downloadRV.setAdapter(adapter);
        binding.downloadRV.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Must run last, because it needs the adapter and parentPath set by the lines above.
        initView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // While paused, no callbacks are applied here, so rows do not update until the activity
        // resumes and new callbacks arrive.
        WMDownloadManager.getInstance().removeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        WMDownloadManager.getInstance().addListener(this);
    }

    @Override
    public void onPrepare(int id) {

    }

    @Override
    public void onStart(int id) {
        // The bean is marked as downloading, but its row is not refreshed here; the change shows
        // with the next notifyItemChanged from another callback.
        for (int i = 0; i < downloadBeans.size(); i++) {
            WMDownloadBean wmDownloadBean = downloadBeans.get(i);
            if (id == wmDownloadBean.id) {
                wmDownloadBean.msg = "下载中";
                wmDownloadBean.downloadStatus = 1;
                break;
            }
        }
    }

    @Override
    public void onProgress(int id, long current, long total, long speed) {
        for (int i = 0; i < downloadBeans.size(); i++) {
            WMDownloadBean wmDownloadBean = downloadBeans.get(i);
            if (id == wmDownloadBean.id) {
                // Multiplying before dividing, in long, keeps precision: current 512 and total
                // 2048 give 51200 / 2048 = 25, and a total of 0 gives 0 instead of dividing by
                // zero.
                wmDownloadBean.progress = total > 0 ? (int) (current * 100 / total) : 0;
                // Speed is formatted by okdownload's Util.humanReadableBytes and suffixed with /s.
                wmDownloadBean.speed = Util.humanReadableBytes(speed, true) + "/s";
                if (adapter != null) adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onStatus(int id, int status, long current, long total, int p) {
        for (int i = 0; i < downloadBeans.size(); i++) {
            WMDownloadBean wmDownloadBean = downloadBeans.get(i);
            if (id == wmDownloadBean.id) {
                // p is stored as progress directly, unlike onProgress, which computes it from the
                // byte counts.
                wmDownloadBean.progress = p;
                wmDownloadBean.msg = "初始化完成";
                // Manager status 2 maps to downloadStatus 3, 1 maps to 1, and any other value maps
                // to 0, which the click handler treats as start.
                if (status == 2) {
                    wmDownloadBean.downloadStatus = 3;
                } else {
                    if (status == 1) {
                        wmDownloadBean.downloadStatus = 1;
                    } else {
                        wmDownloadBean.downloadStatus = 0;
                    }
                }
                if (adapter != null) adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onSuccess(int id) {
        for (int i = 0; i < downloadBeans.size(); i++) {
            WMDownloadBean wmDownloadBean = downloadBeans.get(i);
            if (id == wmDownloadBean.id) {
                wmDownloadBean.msg = "下载结束";
                // After success, the status goes back to 0, so a later click starts the downloader
                // again rather than showing the completed toast.
                wmDownloadBean.downloadStatus = 0;
                if (adapter != null) adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onError(int id, String text) {
        for (int i = 0; i < downloadBeans.size(); i++) {
            WMDownloadBean wmDownloadBean = downloadBeans.get(i);
            if (id == wmDownloadBean.id) {
                wmDownloadBean.msg = "下载失败：" + text;
                // A failure also resets the status to 0, so tapping the row starts the download
                // again; the reason text is kept in msg.
                wmDownloadBean.downloadStatus = 0;
                if (adapter != null) adapter.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onCancel(int id) {

    }

    @Override
    public void onRemove(int id) {

    }
}
