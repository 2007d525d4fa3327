/*
 * Shared list page for saved works, built as an MVP fragment over WorksPresenter; subclasses
 * create the adapter after super.initView binds the views, and supply the list request, the
 * player, the share MIME type and the delete toast. Presenter replies arrive in onSuccess and
 * onFail keyed by request codes 256 to 259, which fill the adapter and switch between the list and
 * the empty layout. EventBus events drive the adapter mode, batch delete, select-all, typed
 * refreshes and reloads on login or logout. Deletions remove beans from the adapter list first,
 * then ask the presenter to delete each, flagging whether another remaining entry still uses the
 * same path.
 */
package com.garsaza.watermark.home.ui.worksSub;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseMVPFragment;
import com.garsaza.watermark.base.BasePresenter;
import com.garsaza.watermark.base.BaseView;
import com.garsaza.watermark.base.Bean;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.dialog.ConfirmDialogMark;
import com.garsaza.watermark.dialog.EditTextDialog;
import com.garsaza.watermark.dialog.EditWorksDialog;
import com.garsaza.watermark.event.CreateWorksEvent;
import com.garsaza.watermark.event.RefreshWorksEvent;
import com.garsaza.watermark.event.WorksDeleteEvent;
import com.garsaza.watermark.event.WorksDeleteModeEvent;
import com.garsaza.watermark.event.WorksModeEvent;
import com.garsaza.watermark.event.WorksResetStatusEvent;
import com.garsaza.watermark.event.WorksSelectAllEvent;
import com.garsaza.watermark.event.login.LoginEvent;
import com.garsaza.watermark.event.login.LogoutEvent;
import com.garsaza.watermark.home.adapter.WorksAdapter;
import com.garsaza.watermark.home.presenter.WorksPresenter;
import com.garsaza.watermark.pictureSelect.GalleryUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.ListUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.widget.decoration.SpaceDividerItemDecoration;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tubb.smrv.SwipeMenuRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import net.lucode.hackware.magicindicator.buildins.UIUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

public abstract class WorksBasePageFragment<B extends ImageBean> extends BaseMVPFragment<BaseView, WorksPresenter> implements WorksAdapter.OnItemClickListener {

    private static final String TAG = "WorksBasePageFragment";

    /**
     * Assigned by the subclass in initView and null before that, which is why the event handlers
     * check it for null.
     */
    public WorksAdapter adapter;
    public SwipeMenuRecyclerView recyclerView;
    private LinearLayout worksEmptyLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Position of the last tapped item, kept so onActivityResult can act on the item the player
     * returned from; it starts at 0.
     */
    private int selectPosition;
    private View mGoCreateTv;


    @Override
    public final boolean isEventBusEnabled() {
        return true;
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_works_sub_page;
    }

    @Override
    public void initView() {
        bindView(rootView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // The 14dp gap between rows is converted to pixels for the current screen density.
        int space = UIUtil.dip2px(getContext(), 14);
        recyclerView.addItemDecoration(new SpaceDividerItemDecoration(RecyclerView.VERTICAL, space, false, false));

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull @NotNull RefreshLayout refreshLayout) {
                // Pull-to-refresh reloads through the subclass request, whose reply ends the
                // refresh animation in onSuccess or onFail.
                loadData();
            }
        });
    }

    public static final int DEFAULT_VALUE = 0;

    @Override
    public final BasePresenter createPresenter() {
        return new WorksPresenter(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void deleteEvent(WorksDeleteEvent deleteEvent) {
        // Batch delete only acts while the adapter is in type 2; in any other mode the event is
        // ignored.
        if (adapter != null && adapter.getType() == 2) {
            // Copies the selection at event time; with nothing selected no dialog is shown.
            List<ImageBean> selects = new ArrayList<>(adapter.getSelects());
            if (selects.size() == 0) {
                return;
            }
            ConfirmDialogMark confirmDialog = new ConfirmDialogMark(activity);
            confirmDialog.setTitle(getString(R.string.text_sure_delete));
            confirmDialog.setConfirm(new ConfirmDialogMark.OnConfirmListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onConfirm() {
                    // The beans leave the adapter list before deleteWorks runs, so its shared-path
                    // check only sees the entries that remain.
                    adapter.getData().removeAll(selects);
                    refreshLayout.setEnableRefresh(true);
                    // Deleting ends selection: the adapter returns to type 1 and pull-to-refresh
                    // is enabled again.
                    adapter.setType(1);

                    deleteWorks(selects);
                    showDeleteCompleteToast();
                    initDataStatus();
                    // Other listeners are told to reset their status and leave delete mode with a
                    // count of 0.
                    EventBus.getDefault().post(new WorksResetStatusEvent());
                    EventBus.getDefault().post(new WorksDeleteModeEvent(false, 0));
                }
            });
            // The confirm dialog cannot be closed by touching outside or pressing Back, and is
            // destroyed once dismissed.
            new XPopup.Builder(activity)
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(true)
                    .asCustom(confirmDialog)
                    .show();
        }
    }

    /**
     * For each bean the second argument is true only when no entry left in the adapter has the
     * same path; a null or empty list does nothing.
     */
    public void deleteWorks(List<ImageBean> beans) {
        if (!ListUtils.isEmpty(beans)) {
            for (ImageBean b : beans) {
                presenter.deleteWork(b, !hasShare(b.getPath()));
            }
        }
    }


    public boolean hasWorks() {
        return adapter != null && !ListUtils.isEmpty(adapter.getData());
    }
    /**
     * Only switches to the empty layout; when data exists it leaves the views as they are, since
     * onSuccess handles showing the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void initDataStatus() {
        if (adapter.getData().isEmpty()) {
            noDataStatus();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void login(LoginEvent loginEvent) {
        refreshList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logout(LogoutEvent logoutEvent) {
        refreshList();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void modelChange(WorksModeEvent worksModeEvent) {
        if (adapter != null) {
            recyclerView.reset();
            refreshLayout.setEnableRefresh(worksModeEvent.getModel() == 1);
            adapter.setType(worksModeEvent.getModel());
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            if (requestCode == 129) {
                int resultCode2 = data.getIntExtra("edit_key", 0);
                switch (resultCode2) {
                    case 100:
                        if (selectPosition >= 0) {
                            B bean = (B) adapter.getData().get(selectPosition);
                            // Removal happens before deleteWork so the shared-path check skips
                            // this entry.
                            adapter.getData().remove(selectPosition);
                            presenter.deleteWork(bean, !hasShare(bean.getPath()));
                            adapter.notifyItemRemoved(selectPosition);
                            // Example: five items and selectPosition 2; after removal four remain,
                            // so positions 2 and 3 (count 4 − 2 = 2) are rebound.
                            adapter.notifyItemRangeChanged(selectPosition, adapter.getData().size() - selectPosition);
                            initDataStatus();
                        }
                        break;
                    case 200:
                        refreshList();
                        break;
                    default:
                        break;
                }

            }
        }
    }

    @Override
    public void onDeleteClick(int position) {
        // The position is captured when the dialog is built and read again only when the user
        // confirms.
        ConfirmDialogMark confirmDialog = new ConfirmDialogMark(activity);
        confirmDialog.setConfirm(new ConfirmDialogMark.OnConfirmListener() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onConfirm() {
                // Same order as the batch delete: remove from the list, then ask the presenter to
                // delete with the shared-path flag, then update the rows.
                ImageBean bean = (ImageBean) adapter.getData().get(position);
                adapter.getData().remove(position);
                presenter.deleteWork(bean, !hasShare(bean.getPath()));
                adapter.notifyItemRemoved(position);
                adapter.notifyItemRangeChanged(position, adapter.getData().size() - position);
                showDeleteCompleteToast();
                initDataStatus();
            }
        });
        new XPopup.Builder(activity)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(confirmDialog)
                .show();
    }

    @Override
    public void onItemClick(int position) {
        // Saved for onActivityResult, which applies the player's edit result to this position.
        selectPosition = position;
        openPlayer(position);
    }

    @Override
    public void onMoreClick(int position) {
        ImageBean work = (ImageBean) adapter.getData().get(position);
        EditWorksDialog dialog = new EditWorksDialog(activity);
        // The copy-link entry is offered only when the work has a non-empty link.
        dialog.setShowCopyLink(!TextUtils.isEmpty(work.getLink()));
        dialog.setListener(new EditWorksDialog.OnEditWorkListener() {
            @Override
            public void delete() {
                onDeleteClick(position);
            }

            @Override
            public void copyLink() {
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                // Puts the link on the system clipboard as plain text.
                clipboard.setPrimaryClip(ClipData.newPlainText("label", work.getLink()));
                ToastUtil.showCustomTextCenter(getString(R.string.text_link_copy));
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void rename() {
                // For works not bound to a user the file is renamed, and the dialog is prefilled
                // with FileUtils.getFileName of its path. Bound works edit the name as stored.
                @Nullable String bindName;
                if (work.isBindUser()) {
                    bindName = work.getName();
                } else {
                    bindName = FileUtils.getFileName(work.getPath());
                }
                // Kept so that confirming an unchanged name closes the dialog without renaming or
                // saving.
                String originalName = bindName;
                EditTextDialog renameDialog = new EditTextDialog(activity);
                renameDialog.setTitle("编辑名称", getString(R.string.text_confirm), bindName);

                renameDialog.setListener(new EditTextDialog.OnConfirmListener() {
                    @SuppressLint("NotifyDataSetChanged")
                    @Override
                    public boolean onConfirm(String workName) {
                        //不用修改名称
                        if (Objects.equals(originalName, workName)) {
                            return true;
                        }
                        if (!work.isBindUser()) {
                            // Keeps the old extension: for a path ending in "a.mp3" and the name
                            // "b", the new file is "b.mp3" in the same parent folder; with no
                            // extension the name is used as is.
                            String fileType = FileUtils.getFileType(work.getPath());
                            if (fileType == null) {
                                fileType = "";
                            } else {
                                fileType = "." + fileType;
                            }
                            String newFileName = workName + fileType;
                            String parentPath = FileUtils.getParentPath(work.getPath());
                            String newPath = parentPath + File.separator + newFileName;
                            if (FileUtils.isFileExists(newPath)) {
                                ToastUtil.showCustomTextCenter("命名重复，请重新命名");
                                return false;
                            } else {
                                Log.i(TAG, "newPath = " + newPath);
                                FileUtils.renameTo(work.getPath(), newFileName, false);
                                // The in-memory bean gets the new name, and both creation-time
                                // fields are set to now, as a formatted string and as
                                // milliseconds.
                                work.setName(workName);
                                Date date = new Date();
                                work.setCreateTime(FileUtils.getFormatDate(date));
                                work.setlCreateTime(date.getTime());
                            }
                        } else {
                            work.setName(workName);
                            Date date = new Date();
                            work.setCreateTime(FileUtils.getFormatDate(date));
                            work.setlCreateTime(date.getTime());
                            // Works bound to a user are not renamed on disk; their updated record
                            // is written to the database instead.
                            DbHelper.getInstance(BaseApplication.instance).insertOrReplace(work.wrapDBBean());
                        }
                        // Reloads the list so the renamed work shows with its new name and time.
                        refreshList();
                        return true;
                    }
                });
                new XPopup.Builder(activity)
                        .moveUpToKeyboard(true)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true)
                        .autoOpenSoftInput(true)
                        .asCustom(renameDialog)
                        .show();
            }

            @Override
            public void share() {
                // Looks the bean up again by position when share is tapped.
                ImageBean imageBean = (ImageBean) adapter.getData().get(position);
                File file = new File(imageBean.getPath());
                // The content URI uses the app's FileProvider authority, the package name plus
                // ".fileProvider"; the subclass sets the MIME type, and the chooser opens only if
                // some app can handle the intent.
                Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                setIntentMimeType(intent);
                if (GalleryUtil.isIntentAvailable(activity, intent)) {
                    startActivity(Intent.createChooser(intent, getString(R.string.text_subtitle_share)));
                }
            }
        });

        // Unlike the confirm dialogs, this menu can be dragged or tapped away.
        new XPopup.Builder(activity)
                .moveUpToKeyboard(false)
                .enableDrag(true)
                .dismissOnTouchOutside(true)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true)
                .hasShadowBg(true)
                .asCustom(dialog)
                .show();
    }

    /**
     * Scans every adapter entry and is true if any has an equal path, with null paths comparing
     * equal to each other; callers run it after removing the bean being deleted.
     */
    private boolean hasShare(String path) {
        boolean hasShare = false;
        for (ImageBean imageBean : (List<ImageBean>) adapter.getData()) {
            if (Objects.equals(path, imageBean.getPath())) {
                hasShare = true;
            }
        }
        return hasShare;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onSuccess(int code, Bean bean) {
        switch (code) {
            case 256:
            case 257:
            case 258:
            case 259:
                refreshLayout.finishRefresh();
                List<B> list = (List<B>) bean.getT();
                if (ListUtils.isEmpty(list)) {
                    adapter.setList(new ArrayList<B>());
                    worksEmptyLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    worksEmptyLayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    Collections.sort(list);
                    adapter.setList(list);
                }
                break;
            default:

                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFail(int code, String message) {
        switch (code) {
            case 256:
            case 257:
            case 258:
            case 259:
                // Ends the refresh as failed and shows the message only if it is non-empty; the
                // empty layout appears only when the adapter already has no data, so an existing
                // list stays visible.
                refreshLayout.finishRefresh(false);
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.showCustomTextCenter(message);
                }
                initDataStatus();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshWorksEvent(RefreshWorksEvent refreshWorksEvent) {
        // Passes the event type to the subclass, and each page reloads only for its own type
        // value.
        int type = refreshWorksEvent.type;
        refreshByType(type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void selectAllEvent(WorksSelectAllEvent worksModeEvent) {
        // Select-all applies only in type 2, the same mode batch delete needs.
        if (adapter != null) {
            if (adapter.getType() == 2) {
                adapter.selectAll();
            }
        }
    }

    public abstract void showDeleteCompleteToast();

    public abstract void openPlayer(int selectPosition);

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rebinds all rows each time the page becomes visible.
        if (isVisibleToUser) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same switch as modelChange but without resetting the swipe list; pull-to-refresh is enabled
     * only in type 1.
     */
    public void setType(int type) {
        if (adapter != null) {
            refreshLayout.setEnableRefresh(type == 1);
            adapter.setType(type);
        }
    }


    /**
     * Must run before the subclass sets the adapter on recyclerView, which super.initView ensures.
     */
    private void bindView(View rootView) {
        worksEmptyLayout = rootView.findViewById(R.id.works_empty_layout);
        recyclerView = rootView.findViewById(R.id.content_rv);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        mGoCreateTv = rootView.findViewById(R.id.go_create_tv);
        mGoCreateTv.setOnClickListener(v -> onViewClicked(v));
    }

    private void goCreateWorks() {
        // Leaves delete mode before asking for a new work to be created.
        EventBus.getDefault().post(new WorksDeleteModeEvent(false, 0));
        EventBus.getDefault().post(new CreateWorksEvent());
    }

    @SuppressLint("NotifyDataSetChanged")
    private void noDataStatus() {
        worksEmptyLayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.GONE);
    }

    private void onViewClicked(View view) {
        if (view.getId() == R.id.go_create_tv) {
            goCreateWorks();
        }
    }

    public abstract void loadData();

    public abstract void refreshList();

    public abstract void refreshByType(int type);

    public abstract void setIntentMimeType(Intent intent);
}
