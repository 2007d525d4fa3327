/*
 * Video tab of the works pages: it binds a WorksVideoAdapter to the base fragment's list, asks
 * WorksPresenter for the video list on start and on refresh, opens a tapped item in
 * VideoPlayerActivity, and sets a video MIME type on intents the base class passes in.
 */
package com.garsaza.watermark.home.ui.worksSub;

import android.content.Intent;
import android.util.Log;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.VideoBean;
import com.garsaza.watermark.home.adapter.WorksVideoAdapter;
import com.garsaza.watermark.home.presenter.WorksPresenter;
import com.garsaza.watermark.player.video.VideoPlayerActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;

public class WorksVideoPageFragment extends WorksBasePageFragment<VideoBean> {
    @Override
    public final void initView() {
        super.initView();
        // The adapter reports item events back to this fragment, and it is attached before
        // loadData so the first result has a list to fill.
        adapter = new WorksVideoAdapter(activity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
        Log.i("WorksVideoPageFragment", "initView");
    }

    @Override
    public final void showDeleteCompleteToast() {
        ToastUtil.showCustomTextCenter(getString(R.string.message_video_delete_complete));
    }

    @Override
    public final void openPlayer(int position) {
        // The tapped item goes to the player as JSON under the bean_json extra, and the player's
        // result comes back with request code 129.
        String strJson = GsonUtils.toJsonString((VideoBean) adapter.getData().get(position));
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("bean_json", strJson);
        startActivityForResult(intent, 129);
        AnimUtil.startActivity(activity);
    }

    @Override
    public final void loadData() {
        ((WorksPresenter) presenter).getVideoList(256);
    }

    @Override
    public final void refreshList() {
        ((WorksPresenter) presenter).getVideoList(256);
    }

    @Override
    public final void refreshByType(int type) {
        // Only type 1 reloads the list; any other type is ignored.
        if (type == 1) {
            ((WorksPresenter) presenter).getVideoList(256);
        }
    }

    @Override
    public final void setIntentMimeType(Intent intent) {
        intent.setType("video/*");
    }
}
