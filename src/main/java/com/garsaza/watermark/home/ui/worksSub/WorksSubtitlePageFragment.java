package com.garsaza.watermark.home.ui.worksSub;

import android.content.Intent;
import android.util.Log;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.SubtitleBean;
import com.garsaza.watermark.home.adapter.WorksSubtitleAdapter;
import com.garsaza.watermark.utils.ToastUtil;

public class WorksSubtitlePageFragment extends WorksBasePageFragment<SubtitleBean> {

    @Override
    public final void initView() {
        super.initView();
        adapter = new WorksSubtitleAdapter(activity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
        Log.i("WorksImagePageFragment", "initView");
    }

    @Override
    public final void showDeleteCompleteToast() {
        ToastUtil.showCustomTextCenter(getString(R.string.message_subtitle_delete_complete));
    }

    @Override
    public final void openPlayer(int selectPosition) {

    }

    @Override
    public final void loadData() {
        // Request code 259 is the last of the list codes the base onSuccess and onFail handle.
        presenter.getSubtitleList(259);
    }

    @Override
    public final void refreshList() {
        presenter.getSubtitleList(259);
    }

    @Override
    public final void setIntentMimeType(Intent intent) {
        intent.setType("text/*");
    }

    @Override
    public final void refreshByType(int type) {
        // Reloads only for refresh events of type 4.
        if (type == 4) {
            presenter.getSubtitleList(259);
        }
    }
}
