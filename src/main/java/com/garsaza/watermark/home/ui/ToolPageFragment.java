/*
 * Builds the home tools page, made of a two-column grid of four large entries and a three-column
 * grid of eight smaller tools, and launches a tool screen when one is tapped. A tap is matched to
 * a tool by comparing the item's display text with the same string resources used to build it. The
 * match then goes through a static helper to one of the private start methods, which picks an
 * output folder from KeepFileLocalManager. Except for image watermark removal, every path ends in
 * process, which makes sure the folder exists and starts the matching activity for a result.
 */
package com.garsaza.watermark.home.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseFragment;
import com.garsaza.watermark.bean.StartBean;
import com.garsaza.watermark.bean.ToolBean;
import com.garsaza.watermark.home.adapter.StartAdapter;
import com.garsaza.watermark.home.adapter.ToolAdapter;
import com.garsaza.watermark.manager.KeepFileLocalManager;
import com.garsaza.watermark.tools.addMark.AddMarkActivity;
import com.garsaza.watermark.tools.angle.RotateVideoActivity;
import com.garsaza.watermark.tools.audioExtract.AudioExtractActivity;
import com.garsaza.watermark.tools.clipVideoDuration.VideoClippingActivity;
import com.garsaza.watermark.tools.cropVideo.CropVideoActivity2;
import com.garsaza.watermark.tools.mirrori.MirrorVideoActivity;
import com.garsaza.watermark.tools.modifymd5.ModifyMD5Activity;
import com.garsaza.watermark.tools.removeWatermark.RemoveImageMarkActivity;
import com.garsaza.watermark.tools.removeWatermark.RemoveVideoMarkActivity;
import com.garsaza.watermark.tools.replaceAudio.ReplaceAudioActivity;
import com.garsaza.watermark.tools.replaceCover.ReplaceCoverActivity;
import com.garsaza.watermark.tools.singleFrameCapture.CaptureActivity;
import com.garsaza.watermark.utils.AnimUtil;
import com.garsaza.watermark.utils.FileUtils;
import com.garsaza.watermark.utils.UIUtil;
import com.garsaza.watermark.widget.decoration.GridItemDecoration;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Content comes from the layout in getLayoutId, and initView fills it in, reading rootView, which
 * the base class supplies.
 */
public class ToolPageFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "ToolPageFragment";
    private RecyclerView startRv;
    private RecyclerView toolRv;
    private TextView titleMainTv;
    private TextView titleSubTv;

    /**
     * Tool type codes handed to process to pick the activity to launch; REMOVE_MARK is passed both
     * for the image and the video watermark tool.
     */
    public static final int NORMAL = 1;
    //去除视频水印
    public static final int REMOVE_MARK = 17;
    public static final int CAPTURE_IMAGE = 3;
    public static final int CLIP_VIDEO_DURATION = 4;
    public static final int EXTRACT_AUDIO = 5;
    public static final int MODIFY_MD5 = 6;
    public static final int MIRROR_VIDEO = 7;
    public static final int ROTATE_VIDEO = 8;
    public static final int CHANGE_COVER = 9;
    public static final int ADD_MARK = 16;
    public static final int CROP_SIZE = 18;
    public static final int REPLACE_AUDIO = 19;
    /**
     * Both lists are filled in initView and given to their adapters, whose getData is later read
     * by position inside the click handlers.
     */
    private List<StartBean> startBeans = new ArrayList<>();
    private List<ToolBean> toolBeans = new ArrayList<>();

    /**
     * Runs first in initView, since every view field is null until this is called.
     */
    private void bindView(View view) {
        startRv = view.findViewById(R.id.start_rv);
        toolRv = view.findViewById(R.id.tool_rv);
        titleMainTv = view.findViewById(R.id.title_main_tv);
        // Draws the main title in a synthetic bold through its Paint instead of a bold typeface.
        titleMainTv.getPaint().setFakeBoldText(true);
        titleSubTv = view.findViewById(R.id.title_sub_tv);
        // Clicks on the main title go to onClick below; no other view registers this listener.
        titleMainTv.setOnClickListener(this);
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_tool_page;
    }

    @Override
    public final void initView() {
        // Must come before any use of startRv or toolRv below.
        bindView(rootView);
        startRv.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // Both spacing values come from UIUtil.dip2px applied to 15, so the gaps follow screen
        // density rather than raw pixels.
        startRv.addItemDecoration(new GridItemDecoration(UIUtil.dip2px(getContext(), 15), UIUtil.dip2px(getContext(), 15), 0));
        StartAdapter adapter = new StartAdapter();
        startRv.setAdapter(adapter);
        String test = getString(R.string.home_title);
        Log.e(TAG, "test = " + test);

        // The order here sets grid positions 0 to 3, and each entry's title and subtitle pair is
        // what the click handler later matches on.
        startBeans.add(new StartBean(getString(R.string.home_phone_video), getString(R.string.home_erase_watermark), R.mipmap.icon_phone_video));
        startBeans.add(new StartBean(getString(R.string.home_phone_image), getString(R.string.home_erase_watermark), R.mipmap.icon_phone_image));

        startBeans.add(new StartBean(getString(R.string.home_phone_audio), getString(R.string.home_audio_extract), R.mipmap.icon_audio_extract));
        startBeans.add(new StartBean(getString(R.string.home_clip_video), getString(R.string.home_size_clip), R.mipmap.icon_video_crop));

        adapter.setList(startBeans);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> quickAdapter, @NonNull @NotNull View view, int position) {
                // The pair of titles is matched, not the position, so reordering the list above
                // does not change routing. For example, tapping position 2 gives the
                // home_phone_audio and home_audio_extract pair, which leads to extractAudio, then
                // the audio folder, then AudioExtractActivity with request code 115.
                StartBean start = adapter.getData().get(position);
                // Two entries share home_erase_watermark as their subtitle, so the main title
                // alone tells the video tool apart from the image tool.
                if (getString(R.string.home_phone_video).equals(start.getMainTitle()) && getString(R.string.home_erase_watermark).equals(start.getSubTitle())) {
                    startVideoTool(ToolPageFragment.this, REMOVE_MARK);
                } else if (getString(R.string.home_phone_image).equals(start.getMainTitle()) && getString(R.string.home_erase_watermark).equals(start.getSubTitle())) {
                    eraseImageWatermark(ToolPageFragment.this);
                } else if (getString(R.string.home_clip_video).equals(start.getMainTitle()) && getString(R.string.home_size_clip).equals(start.getSubTitle())) {
                    startVideoTool(ToolPageFragment.this, CROP_SIZE);
                } else if (getString(R.string.home_phone_audio).contentEquals(start.getMainTitle()) && getString(R.string.home_audio_extract).contentEquals(start.getSubTitle())) {
                    extractAudio(ToolPageFragment.this);
                }
            }
        });


        GridLayoutManager toolManager = new GridLayoutManager(getContext(), 3);
        toolRv.setLayoutManager(toolManager);
        ToolAdapter toolAdapter = new ToolAdapter();
        toolRv.setAdapter(toolAdapter);

        toolBeans.add(new ToolBean(getString(R.string.home_clip_duration), R.mipmap.icon_video_crop_duration));
        toolBeans.add(new ToolBean(getString(R.string.home_video_mirror), R.mipmap.icon_video_mir));
        toolBeans.add(new ToolBean(getString(R.string.home_MD5_modify), R.mipmap.icon_md5));
        toolBeans.add(new ToolBean(getString(R.string.home_change_cover), R.mipmap.icon_change_cover));
        toolBeans.add(new ToolBean(getString(R.string.home_rotating_video), R.mipmap.icon_video_rotate));
        toolBeans.add(new ToolBean(getString(R.string.home_frame_capture), R.mipmap.icon_video_capture));
        toolBeans.add(new ToolBean(getString(R.string.home_add_watermark), R.mipmap.icon_add_mark));
        toolBeans.add(new ToolBean(getString(R.string.home_replace_audio), R.mipmap.icon_replace_audio));
        toolAdapter.setList(toolBeans);
        toolAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull @NotNull BaseQuickAdapter<?, ?> adapter, @NonNull @NotNull View view, int position) {
                // Routing depends only on the visible name. If two string resources resolved to
                // the same text, the first matching branch would win.
                ToolBean toolBean = toolAdapter.getData().get(position);
                String name = toolBean.getName();
                if (name.equals(getString(R.string.home_frame_capture))) { //截取帧
                    captureFrame(ToolPageFragment.this);
                } else if (name.equals(getString(R.string.home_clip_duration))) {
                    startVideoTool(ToolPageFragment.this, CLIP_VIDEO_DURATION);
                } else if (name.equals(getString(R.string.home_MD5_modify))) {
                    startVideoTool(ToolPageFragment.this, MODIFY_MD5);
                } else if (name.equals(getString(R.string.home_video_mirror))) {
                    startVideoTool(ToolPageFragment.this, MIRROR_VIDEO);
                } else if (name.equals(getString(R.string.home_rotating_video))) {
                    startVideoTool(ToolPageFragment.this, ROTATE_VIDEO);
                } else if (name.equals(getString(R.string.home_change_cover))) {
                    startVideoTool(ToolPageFragment.this, CHANGE_COVER);
                } else if (name.equals(getString(R.string.home_add_watermark))) {
                    startVideoTool(ToolPageFragment.this, ADD_MARK);
                } else if (name.equals(getString(R.string.home_replace_audio))) {
                    startVideoTool(ToolPageFragment.this, REPLACE_AUDIO);
                } else if (name.equals(getString(R.string.home_channel_extract))) {
                }
            }
        });
    }

    /**
     * Thin static entry points that map a user action to a type code and a start method. They take
     * the fragment as a parameter, so they can be called with any ToolPageFragment instance.
     */
    public static void eraseImageWatermark(ToolPageFragment fragment) {
        fragment.startImageToImageActivity(REMOVE_MARK);
    }

    public static void extractAudio(ToolPageFragment toolPageFragment) {
        toolPageFragment.startVideoToAudioActivity(EXTRACT_AUDIO);
    }

    public static void captureFrame(ToolPageFragment toolPageFragment) {
        toolPageFragment.startVideoToImageActivity(CAPTURE_IMAGE);
    }

    public static void startVideoTool(ToolPageFragment toolPageFragment, int type) {
        toolPageFragment.startVideoToVideoActivity(type);
    }


    /**
     * Unlike the other start paths, this one skips process. The type is not read, no folder is
     * created, and the image folder is passed as target_dir. It also starts the activity through
     * the host activity without a request code, so no result comes back here.
     */
    private void startImageToImageActivity(int type) {
        String targetDir = KeepFileLocalManager.getInstance().findUserWorksImageDir();
        Intent intent = new Intent(getContext(), RemoveImageMarkActivity.class);
        intent.putExtra("target_dir", targetDir);
        getActivity().startActivity(intent);
    }

    /**
     * The three video start methods differ only in which KeepFileLocalManager folder they pick:
     * audio, image or video output. They log that path and then defer to process.
     */
    private void startVideoToAudioActivity(int type) {
        String targetDir = KeepFileLocalManager.getInstance().findUserWorksAudioDir();
        Log.e(TAG, "targetDir = " + targetDir);
        process(type, targetDir);
    }

    private void startVideoToImageActivity(int type) {
        String targetDir = KeepFileLocalManager.getInstance().findUserWorksImageDir();
        Log.e(TAG, "targetDir = " + targetDir);
        process(type, targetDir);
    }

    private void startVideoToVideoActivity(int type) {
        String targetDir = KeepFileLocalManager.getInstance().findUserWorksVideoDir();
        Log.e(TAG, "targetDir = " + targetDir);
        process(type, targetDir);
    }


    /**
     * Creates the target folder only when the path is non-empty and does not yet exist. The
     * boolean returned by mkdirs is not checked, so a failed create still launches the tool. An
     * empty or null path is passed on unchanged as target_dir.
     */
    private void process(int type, String targetDir) {
        if (!TextUtils.isEmpty(targetDir)) {
            if (!FileUtils.isFileExists(targetDir)) {
                new File(targetDir).mkdirs();
            }
        }
        /*当前为视频截取帧*/
        Intent intent;
        // Each branch starts its activity through the fragment's startActivityForResult, so
        // results return to this fragment with a distinct request code: 113 to 121, then 128 and
        // 130. A type with no branch, such as NORMAL, launches nothing.
        if (CAPTURE_IMAGE == type) {
            intent = new Intent(getActivity(), CaptureActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 113);
            // Only the capture, duration clip and audio extract branches call
            // AnimUtil.startActivity after launching; the remaining branches do not.
            AnimUtil.startActivity(getActivity());
            /*当前为裁剪时长*/
        } else if (CLIP_VIDEO_DURATION == type) {
            intent = new Intent(getActivity(), VideoClippingActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 114);
            AnimUtil.startActivity(getActivity());
            /*当前为音频*/
        } else if (EXTRACT_AUDIO == type) {
            intent = new Intent(getActivity(), AudioExtractActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 115);
            AnimUtil.startActivity(getActivity());
        } else if (MODIFY_MD5 == type) {
            intent = new Intent(getActivity(), ModifyMD5Activity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 116);
        } else if (MIRROR_VIDEO == type) {
            intent = new Intent(getActivity(), MirrorVideoActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 117);
        } else if (ROTATE_VIDEO == type) {
            intent = new Intent(getActivity(), RotateVideoActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 118);
        } else if (CHANGE_COVER == type) {
            intent = new Intent(getActivity(), ReplaceCoverActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 119);
        } else if (ADD_MARK == type) {
            intent = new Intent(getActivity(), AddMarkActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 120);
        } else if (REMOVE_MARK == type) {
            intent = new Intent(getActivity(), RemoveVideoMarkActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 121);
        } else if (CROP_SIZE == type) {
            intent = new Intent(getActivity(), CropVideoActivity2.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 128);
        } else if (REPLACE_AUDIO == type) {
            intent = new Intent(getActivity(), ReplaceAudioActivity.class);
            intent.putExtra("target_dir", targetDir);
            startActivityForResult(intent, 130);
        }
    }

    @Override
    public void onClick(View v) {
        // Handles title clicks by writing an empty log entry and nothing else.
        Log.i("", "");
    }
}
