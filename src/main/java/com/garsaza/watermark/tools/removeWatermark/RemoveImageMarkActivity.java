/*
 * Screen where the user picks a picture, paints over watermark areas, removes them and saves the
 * result. A chosen path reaches initFunc through dispatchInitFunc, which builds an ImageMarkView
 * over the SurfaceView and ties the seek bar to the paint size. Each finished stroke and each
 * seek-bar drag is pushed to an UnRedoManager, whose callbacks replay history onto the
 * WaterMarkPath. Start-remove clears that history, shows a loading popup and runs
 * RemoveWatermarkRunnable on a new thread; the runnable reaches this activity's private fields
 * through the static helpers and leaves its output in tempPath. saveImage copies tempPath into
 * saveDir, stores it in the database and opens ImageDisplayActivity.
 */
package com.garsaza.watermark.tools.removeWatermark;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garsaza.watermark.BaseApplication;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseActivity;
import com.garsaza.watermark.bean.works.ImageBean;
import com.garsaza.watermark.db.DbHelper;
import com.garsaza.watermark.dialog.LoadingWithNoProgressDialog;
import com.garsaza.watermark.player.image.ImageDisplayActivity;
import com.garsaza.watermark.tools.FunctionUtil;
import com.garsaza.watermark.tools.event.CloseFunctionEvent;
import com.garsaza.watermark.tools.removeWatermark.utils.DrawPath;
import com.garsaza.watermark.tools.removeWatermark.utils.WaterMarkPath;
import com.garsaza.watermark.tools.removeWatermark.view.ImageMarkView;
import com.garsaza.watermark.tools.removeWatermark.view.PaintWidthView;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.GsonUtils;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.unredo.AddNodeInfo;
import com.garsaza.watermark.utils.unredo.ModifyNodeInfo;
import com.garsaza.watermark.utils.unredo.URDHelper;
import com.garsaza.watermark.utils.unredo.UnRedoManager;
import com.lxj.xpopup.XPopup;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RemoveImageMarkActivity extends BaseActivity {
    private static final String TAG = "RemoveImageMarkActivity";
    /**
     * Output file of the previous removal pass; RemoveWatermarkRunnable deletes it when a newer
     * pass finishes and then stores the current image path here.
     */
    private String cachePath;
    /**
     * True only while waterMarkPath is not empty; updateButtonStatus keeps it in step, and
     * start-remove does nothing while it is false.
     */
    private boolean canRemove;
    private View choiceImageView;
    private SurfaceView contentSV;
    private ImageMarkView imageMarkView;
    private LoadingWithNoProgressDialog loadingWithTextDialog;
    private View mCancel;
    /**
     * Image being edited: the picked file at first, then each removal output, so a second pass
     * starts from the already cleaned image.
     */
    private String mImagePath;
    private View mRedoIv;
    private View mSaveImage;
    private View mStartRemoveTv;
    private View mUndoIv;
    private SeekBar paintSizeSK;
    private PaintWidthView paintWidthView;
    private ImageView redoIV;
    /**
     * Folder from the "target_dir" intent extra, read in initData and used only when saving.
     */
    private String saveDir;
    private TextView startRemoveTV;
    private String targetPath;
    /**
     * Newest removal output that has not been saved yet; null means there is nothing new to save,
     * and saveImage sets it back to null after copying.
     */
    private String tempPath;
    private ImageView undoIV;
    private WaterMarkPath waterMarkPath;
    /**
     * Undo/redo callbacks that replay recorded actions onto waterMarkPath; add and remove change
     * the stroke list and invalidate inside the view's lock()/unlock() pair, as the removal thread
     * does when it resets the paths.
     */
    private UnRedoManager mUnRedoManager = new UnRedoManager(new UnRedoManager.ActionInterface() {
        @Override
        public void add(Object obj, String str, int i) {
            imageMarkView.lock();
            // A clone is added, so the DrawPath object held by the history node is not itself put
            // into the stroke list.
            waterMarkPath.addDrawPath(((DrawPath) obj).clone());
            imageMarkView.invalidate();
            imageMarkView.unlock();
        }

        @Override // com.garsaza.watermark.utils.unredo.UnRedoManager.ActionInterface
        public void modify(String str, Object obj, String str2, int i) {
            // Restores a recorded paint size in all three places that hold it. The seek bar is
            // 0-based, so size 5 becomes progress 4, and this setProgress is not from the user, so
            // the listener in initFunc ignores it.
            waterMarkPath.setPaintSize(((Integer) obj).intValue());
            paintWidthView.setPaintWidth(((Integer) obj).intValue());
            paintSizeSK.setProgress(((Integer) obj).intValue() - 1);
        }

        @Override // com.garsaza.watermark.utils.unredo.UnRedoManager.ActionInterface
        public void reDoLabel(String str) {
            ToastUtil.showCustomTextCenter(getString(R.string.text_redo) + "：" + str, 2000L);
        }

        @Override
        public void remove(String str, String str2, int i) {
            imageMarkView.lock();
            waterMarkPath.removeDrawPath(str);
            imageMarkView.invalidate();
            imageMarkView.unlock();
        }

        @Override
        public void unDoLabel(String str) {
            ToastUtil.showCustomTextCenter(getString(R.string.text_undo) + "：" + str, 2000L);
        }
    });

    /**
     * Static accessors let other classes in this package, such as RemoveWatermarkRunnable, read
     * and write this activity's private fields and call its private methods.
     */
    public static String getTempPath(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.tempPath;
    }

    public static void setCachePath(RemoveImageMarkActivity removeImageMarkActivity, String str) {
        removeImageMarkActivity.cachePath = str;
    }

    public static void setImagePath(RemoveImageMarkActivity removeImageMarkActivity, String str) {
        removeImageMarkActivity.mImagePath = str;
    }

    public static void setTempPath(RemoveImageMarkActivity removeImageMarkActivity, String str) {
        removeImageMarkActivity.tempPath = str;
    }

    public static String getCachePath(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.cachePath;
    }

    public static View getChoiceImageView(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.choiceImageView;
    }

    public static String getImagePath(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.mImagePath;
    }

    public static SeekBar getPaintSizeSK(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.paintSizeSK;
    }

    public static PaintWidthView getPaintWidthView(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.paintWidthView;
    }

    /**
     * Each click dispatcher forwards to onViewClicked, which chooses the action by the view id and
     * not by which dispatcher was called.
     */
    public static void dispatchBindClick2(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick2(view);
    }

    public static void dispatchBindClick3(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick3(view);
    }

    public static void dispatchBindClick4(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick4(view);
    }

    public static void dispatchBindClick5(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick5(view);
    }

    public static void dispatchBindClick6(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick6(view);
    }

    public static void dispatchBindClick7(RemoveImageMarkActivity removeImageMarkActivity, View view) {
        removeImageMarkActivity.onClick7(view);
    }

    public static void dispatchInitFunc(RemoveImageMarkActivity removeImageMarkActivity, String str) {
        removeImageMarkActivity.onPathSelected(str);
    }

    public static void dispatchSaveImage(RemoveImageMarkActivity removeImageMarkActivity) {
        removeImageMarkActivity.saveImage();
    }

    public static ImageMarkView getImageMarkView(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.imageMarkView;
    }

    public static LoadingWithNoProgressDialog getLoadingWithTextDialog(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.loadingWithTextDialog;
    }

    public static WaterMarkPath getWaterMarkPath(RemoveImageMarkActivity removeImageMarkActivity) {
        return removeImageMarkActivity.waterMarkPath;
    }

    public static void pushAddNode(RemoveImageMarkActivity removeImageMarkActivity, DrawPath drawPath, String str) {
        removeImageMarkActivity.URDPushAddNode(drawPath, str);
    }

    public static void pushModNode(RemoveImageMarkActivity removeImageMarkActivity, int i, String str) {
        removeImageMarkActivity.URDPushModNode(i, str);
    }

    public static void refreshButtonStatus(RemoveImageMarkActivity removeImageMarkActivity) {
        removeImageMarkActivity.updateButtonStatus();
    }

    /**
     * Records one finished stroke as an add node keyed by the stroke's uuid. It then refreshes the
     * undo and redo icons and the remove button.
     */
    private void URDPushAddNode(DrawPath drawPath, String str) {
        Log.i("RemoveImageMarkActivity", "URDPushAddNode");
        AddNodeInfo addNodeInfo = new AddNodeInfo(drawPath.getUuid(), drawPath, str, 0);
        mUnRedoManager.push(addNodeInfo);
        updateButtonStatus();
    }

    /**
     * Records a paint-size change as one modify node. The old size is the one URDHelper saved in
     * onStartTrackingTouch, and i is the size on release. A drag from 5 to 12 pushes 5 on touch,
     * then pops it here and stores it together with 12. If nothing was saved, no node is recorded.
     */
    private void URDPushModNode(int i, String str) {
        Log.i("RemoveImageMarkActivity", "URDPushModNode");
        if (URDHelper.empty()) {
            return;
        }
        ModifyNodeInfo modifyNodeInfo = new ModifyNodeInfo("", URDHelper.pop(), i, str, 0);
        mUnRedoManager.push(modifyNodeInfo);
        updateButtonStatus();
    }

    /**
     * Looks up the views and attaches one RemoveImageMarkClickListener, numbered 0 to 5, to each
     * clickable view; undo_iv, redo_iv and start_remove_tv are each held in two fields that refer
     * to the same view.
     */
    private void bindView(Activity activity) {
        contentSV = activity.findViewById(R.id.content_sv);
        choiceImageView = activity.findViewById(R.id.preview_choice_picture);
        paintSizeSK = activity.findViewById(R.id.paint_size_sk);
        paintWidthView = activity.findViewById(R.id.paint_v);
        undoIV = activity.findViewById(R.id.undo_iv);
        redoIV = activity.findViewById(R.id.redo_iv);
        startRemoveTV = activity.findViewById(R.id.start_remove_tv);
        mSaveImage = activity.findViewById(R.id.save_image);
        mCancel = activity.findViewById(R.id.cancel);
        mUndoIv = activity.findViewById(R.id.undo_iv);
        mRedoIv = activity.findViewById(R.id.redo_iv);
        mStartRemoveTv = activity.findViewById(R.id.start_remove_tv);
        mSaveImage.setOnClickListener(new RemoveImageMarkClickListener(this, 0));
        mCancel.setOnClickListener(new RemoveImageMarkClickListener(this, 1));
        mUndoIv.setOnClickListener(new RemoveImageMarkClickListener(this, 2));
        mRedoIv.setOnClickListener(new RemoveImageMarkClickListener(this, 3));
        mStartRemoveTv.setOnClickListener(new RemoveImageMarkClickListener(this, 4));
        choiceImageView.setOnClickListener(new RemoveImageMarkClickListener(this, 5));
    }

    /**
     * Loads a picked picture for editing; a path that is not an existing file only shows an error
     * toast and leaves the current image and listeners unchanged.
     */
    private void initFunc(String str) {
        if (!FileUtils.isFileExists(str)) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_select_file_error));
            return;
        }
        mImagePath = str;
        ImageMarkView.MarkListener markListener = new ImageMarkView.MarkListener() {
            @Override
            public void onFirstDraw() {
                // 8 is View.GONE, so the picture chooser is hidden once the image is first drawn.
                choiceImageView.setVisibility(8);
            }

            @Override
            public void onPathAdd(DrawPath drawPath) {
                pushAddNode(RemoveImageMarkActivity.this, drawPath, URDHelper.LABEL_NAME_ADD_PATH);
            }
        };
        imageMarkView = new ImageMarkView(this, mImagePath, contentSV, markListener);
        // waterMarkPath comes from the view and is then used by the undo callbacks,
        // updateButtonStatus and the removal thread.
        waterMarkPath = imageMarkView.getMarkPath();
        // The paint size is progress + 1, so the lowest progress, 0, gives size 1 and never 0.
        waterMarkPath.setPaintSize(paintSizeSK.getProgress() + 1);
        paintWidthView.setPaintWidth(paintSizeSK.getProgress() + 1);
        paintSizeSK.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // Only user drags change the size; a programmatic setProgress, such as the one in
                // the undo modify callback, arrives with z false and is ignored.
                if (z) {
                    waterMarkPath.setPaintSize(i + 1);
                    paintWidthView.setPaintWidth(i + 1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Saves the size before the drag so that onStopTrackingTouch can pair it with the
                // size at release.
                URDHelper.push(waterMarkPath.getPaintSize());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                pushModNode(RemoveImageMarkActivity.this, waterMarkPath.getPaintSize(), URDHelper.LABEL_NAME_MODIFY_PAINT_SIZE);
            }
        });
        // The bar stays disabled from initData until a picture has loaded.
        paintSizeSK.setEnabled(true);
    }

    private void onClick2(View view) {
        onViewClicked(view);
    }

    private void onClick3(View view) {
        onViewClicked(view);
    }

    private void onClick4(View view) {
        onViewClicked(view);
    }

    private void onClick5(View view) {
        onViewClicked(view);
    }

    private void onClick6(View view) {
        onViewClicked(view);
    }

    private void onClick7(View view) {
        onViewClicked(view);
    }

    private void onPathSelected(String path) {
        initFunc(path);
    }

    /**
     * Copies the newest removal output into saveDir, deletes the temp file and clears tempPath, so
     * saving again without another removal only shows the hint. The saved file is wrapped in an
     * ImageBean, stored in the database and passed as JSON under "bean_json" to
     * ImageDisplayActivity.
     */
    private void saveImage() {
        if (tempPath == null) {
            ToastUtil.showCustomTextCenter(getString(R.string.message_change_picture_tips));
            return;
        }
        targetPath = FileUtils.getImageSavePath(saveDir);
        FileUtils.copyFile(tempPath, targetPath);
        FileUtils.deleteFile(tempPath);
        tempPath = null;
        ImageBean imageBean = new ImageBean(new File(targetPath));
        DbHelper.getInstance(BaseApplication.instance).insertOrReplace(imageBean.wrapDBBean());
        String jsonString = GsonUtils.toJsonString(imageBean);
        Intent intent = new Intent(this, ImageDisplayActivity.class);
        intent.putExtra("bean_json", jsonString);
        startActivity(intent);
        AnimUtil.startActivity(this);
    }

    /**
     * Matches the undo and redo icons to the manager's state, and sets canRemove and the start
     * button's background from whether any stroke is painted.
     */
    private void updateButtonStatus() {
        if (mUnRedoManager.canUndo()) {
            undoIV.setImageResource(R.mipmap.icon_undo_enable);
        } else {
            undoIV.setImageResource(R.mipmap.icon_undo_disable);
        }
        if (mUnRedoManager.canRedo()) {
            redoIV.setImageResource(R.mipmap.icon_redo_enable);
        } else {
            redoIV.setImageResource(R.mipmap.icon_redo_disable);
        }
        if (waterMarkPath.isEmpty()) {
            startRemoveTV.setBackgroundResource(R.drawable.shape_3c3e41_34);
            canRemove = false;
        } else {
            startRemoveTV.setBackgroundResource(R.drawable.shape_fe7122_34);
            canRemove = true;
        }
    }

    /**
     * Any CloseFunctionEvent posted on the bus closes this screen; it is delivered on the main
     * thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeFunctionEvent(CloseFunctionEvent closeFunctionEvent) {
        finish();
    }

    @Override
    public void finish() {
        // The closing animation is added after every finish, including the ones from cancel and
        // from the close event.
        super.finish();
        AnimUtil.closeActivity(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.activity_remove_image_mark;
    }

    @Override
    public final void initData() {
        bindView(this);
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        paintSizeSK.setEnabled(false);
        // Null when the extra is missing; it is read only when saving.
        saveDir = getIntent().getStringExtra("target_dir");
    }

    @Override
    public final void initView2() {
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Unregisters in the same way as initData registers, so the bus keeps no reference to a
        // destroyed activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Dispatches every bound click by view id. Cancel and the picture chooser work at any time.
     * Undo, redo, save and start-remove first need a loaded image path and only show a hint
     * without one.
     */
    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.cancel) {
            finish();
        } else if (id != R.id.preview_choice_picture) {
            if (id == R.id.redo_iv) {
                if (TextUtils.isEmpty(mImagePath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_picture));
                    return;
                } else {
                    mUnRedoManager.redo();
                    updateButtonStatus();
                    return;
                }
            }
            if (id == R.id.save_image) {
                if (TextUtils.isEmpty(mImagePath)) {
                    ToastUtil.showCustomTextCenter(getString(R.string.tips_add_picture));
                    return;
                } else {
                    // Save is posted to the UI thread as an ActivityTaskRunnable with task code 2
                    // instead of being called directly.
                    runOnUiThread(new ActivityTaskRunnable(2, this));
                    return;
                }
            }
            if (id != R.id.start_remove_tv) {
                if (id == R.id.undo_iv) {
                    if (TextUtils.isEmpty(mImagePath)) {
                        ToastUtil.showCustomTextCenter(getString(R.string.tips_add_picture));
                        return;
                    } else {
                        mUnRedoManager.undo();
                        updateButtonStatus();
                        return;
                    }
                }
                return;
            }
            if (TextUtils.isEmpty(mImagePath)) {
                ToastUtil.showCustomTextCenter(getString(R.string.tips_add_picture));
                return;
            }
            // Does nothing, with no message, while no stroke is painted.
            if (!canRemove) {
                return;
            }
            // History is released before the removal thread resets the strokes, so no undo or redo
            // replays strokes onto the image that the removal produces.
            mUnRedoManager.release();
            updateButtonStatus();
            // The dialog is stored in the field before the thread starts because the runnable
            // dismisses it through getLoadingWithTextDialog when it finishes.
            loadingWithTextDialog = new LoadingWithNoProgressDialog(this);
            Boolean bool = Boolean.FALSE;
            androidx.activity.result.OutlineUtils.applyPopupFlags(new XPopup.Builder(this), bool, false, bool, bool).isDestroyOnDismiss(true).hasShadowBg(bool).asCustom(loadingWithTextDialog).show();
            // the watermark removal runs off the UI thread
            new Thread(new RemoveWatermarkRunnable(this)).start();
        } else {
            // Opens the picture chooser with a MarkSelectListener of type 0.
            FunctionUtil.getImage(this, new MarkSelectListener(this, 0));
        }
    }
}
