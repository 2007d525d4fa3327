package com.garsaza.watermark.home.ui.worksSub;

import android.content.Intent;
import android.util.Log;

import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.home.adapter.WorksImageAdapter;
import com.garsaza.watermark.player.image.ImagePlayerActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;

public class WorksImagePageFragment extends WorksBasePageFragment<ImageBean> {

    @Override
    public final void initView() {
        super.initView();
        // Set after super.initView has bound recyclerView; the first load is started right after
        // the adapter is attached.
        adapter = new WorksImageAdapter(activity);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        loadData();
        Log.i("WorksImagePageFragment", "initView");
    }

    @Override
    public final void showDeleteCompleteToast() {
        ToastUtil.showCustomTextCenter(getString(R.string.message_picture_delete_complete));
    }

    @Override
    public final void openPlayer(int selectPosition) {
        // The tapped bean goes to the image player as JSON under "bean_json", and request code 129
        // lets the base onActivityResult apply a delete or reload result.
        String beanJson = GsonUtils.toJsonString(adapter.getData().get(selectPosition));
        Intent image = new Intent(activity, ImagePlayerActivity.class);
        image.putExtra("bean_json", beanJson);
        startActivityForResult(image, 129);
        AnimUtil.startActivity(activity);
    }

    @Override
    public final void loadData() {
        // Request code 258 falls in the 256 to 259 range that the base onSuccess and onFail treat
        // as a list reply.
        presenter.getImageList(258);
    }

    @Override
    public final void refreshList() {
        presenter.getImageList(258);
    }

    @Override
    public final void setIntentMimeType(Intent intent) {
        intent.setType("image/*");
    }

    @Override
    public final void refreshByType(int type) {
        // Reloads only for refresh events of type 3.
        if (type == 3) {
            presenter.getImageList(258);
        }
    }
}
