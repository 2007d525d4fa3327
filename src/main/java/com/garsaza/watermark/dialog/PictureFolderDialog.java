/*
 * Popup with a partial shadow that lists media folders in a vertical RecyclerView and hands item
 * clicks to the caller-supplied listener.
 */
package com.garsaza.watermark.dialog;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsaza.watermark.R;
import com.garsaza.watermark.adapter.FolderAdapter;
import com.garsaza.watermark.bean.LocalMediaFolder;
import com.garsaza.watermark.widget.decoration.SpaceDividerItemDecoration;
import com.lxj.xpopup.impl.PartShadowPopupView;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.jetbrains.annotations.NotNull;

public class PictureFolderDialog extends PartShadowPopupView {

    private RecyclerView folderRv;
    /**
     * Stored as given and only passed to the adapter in onCreate.
     */
    private List<LocalMediaFolder> list;
    private OnItemClickListener mListener;

    public PictureFolderDialog(@NonNull @NotNull Context context, List<LocalMediaFolder> list, OnItemClickListener listener) {
        super(context);
        this.list = list;
        this.mListener = listener;
    }

    // 初始化文件夹列表
    @Override
    public final void onCreate() {
        folderRv = findViewById(R.id.folder_rv);
        FolderAdapter folderAdapter = new FolderAdapter();
        folderAdapter.setList(list);
        folderRv.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Separates rows with a gap of 0.5 dp converted to pixels for the current screen density.
        folderRv.addItemDecoration(new SpaceDividerItemDecoration(LinearLayoutManager.VERTICAL, UIUtil.dip2px(getContext(),0.5), false, false));
        folderRv.setAdapter(folderAdapter);
        // Item clicks go straight to the listener from the constructor, which receives the
        // adapter, view and position to pick a folder from its own list.
        folderAdapter.setOnItemClickListener(mListener);

    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_picture_folder;
    }
}
