package com.garsaza.watermark.home.ui.worksSub;

import android.content.Intent;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.AudioBean;
import com.garsaza.watermark.home.adapter.WorksAudioAdapter;
import com.garsaza.watermark.player.audio.AudioPlayerActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;

public class WorksAudioPageFragment extends WorksBasePageFragment<AudioBean> {

    @Override
    public final void initView() {
        super.initView();
        // Created after super.initView because that call binds recyclerView; the base class reads
        // this adapter field in its event and result handlers.
        adapter = new WorksAudioAdapter(activity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
    }

    @Override
    public final void showDeleteCompleteToast() {
        ToastUtil.showCustomTextCenter(getString(R.string.message_audio_delete_complete));
    }

    @Override
    public final void openPlayer(int selectPosition) {
        // The selected bean is passed to the player as JSON under "bean_json"; request code 129 is
        // the one the base onActivityResult checks for the player's edit result.
        String beanJson = GsonUtils.toJsonString(adapter.getData().get(selectPosition));
        Intent audio = new Intent(activity, AudioPlayerActivity.class);
        audio.putExtra("bean_json", beanJson);

        startActivityForResult(audio, 129);
        AnimUtil.startActivity(activity);
    }

    @Override
    public final void loadData() {
        // Request code 257 is echoed back to onSuccess and onFail, whose list branch handles 256
        // to 259.
        presenter.getAudioList(257);
    }

    @Override
    public final void refreshList() {
        presenter.getAudioList(257);
    }

    @Override
    public final void setIntentMimeType(Intent intent) {
        intent.setType("audio/*");
    }

    @Override
    public final void refreshByType(int type) {
        // Reloads only for refresh events of type 2; the other pages react to other type values.
        if (type == 2) {
            presenter.getAudioList(257);
        }
    }
}
