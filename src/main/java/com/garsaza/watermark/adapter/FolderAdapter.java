/*
 * Binds LocalMediaFolder rows for a folder list, each showing the folder's first image as a
 * cropped thumbnail, its name and its item count.
 */
package com.garsaza.watermark.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.garsaza.watermark.R;
import com.garsaza.watermark.bean.LocalMediaFolder;

public class FolderAdapter extends BaseQuickAdapter {

    public FolderAdapter() {
        super(R.layout.item_folder);
    }

    @Override
    public final void convert(BaseViewHolder baseViewHolder, Object o) {
        LocalMediaFolder folder = (LocalMediaFolder) o;
        ImageView firstIv = baseViewHolder.getView(R.id.first_image);
        // Glide loads the first image path center-cropped, with a solid placeholder drawable shown
        // while it loads.
        Glide.with(getContext()).asDrawable().centerCrop().placeholder(R.drawable.shape_313131).load(folder.getFirstImagePath()).into(firstIv);
        TextView folderName = baseViewHolder.getView(R.id.folder_name);
        folderName.setText(folder.getName());
        TextView folderNum = baseViewHolder.getView(R.id.folder_num);
        // The count is wrapped in parentheses, e.g. a folder with 12 items shows "(12)".
        folderNum.setText("("+folder.getNum()+")");
    }
}
