/*
 * Shows the works screen: a ViewPager of four child pages (videos, images, audio, subtitles) under
 * a tab strip, plus a toolbar that toggles a delete mode and opens the download list. initView
 * binds the views, registers with EventBus and builds the pages and tabs. Toolbar clicks go
 * through WorksPageClickListener, the static on*Click helpers and private handlers, and end in
 * onClick, which switches on the view id. Delete mode lives in two places that must agree: the
 * current page's type (2 for delete, 1 for normal) and which toolbar buttons are visible; mode
 * changes are announced through posted events.
 */
package com.garsaza.watermark.home.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.garsaza.watermark.R;
import com.garsaza.watermark.base.BaseFragment;
import com.garsaza.watermark.event.DownloadListCountEvent;
import com.garsaza.watermark.event.WorksDeleteModeEvent;
import com.garsaza.watermark.event.WorksModeEvent;
import com.garsaza.watermark.event.WorksResetStatusEvent;
import com.garsaza.watermark.event.WorksSelectAllEvent;
import com.garsaza.watermark.home.adapter.MainPagerAdapter;
import com.garsaza.watermark.home.ui.view.ProductionPagerTitleView;
import com.garsaza.watermark.home.ui.worksSub.WorksAudioPageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksBasePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksImagePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksSubtitlePageFragment;
import com.garsaza.watermark.home.ui.worksSub.WorksVideoPageFragment;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.tools.extract.LinkDownloadActivity;
import com.garsaza.watermark.tools.extract.model.DownloadViewModel;
import com.garsaza.watermark.utils.ToastUtil;
import com.garsaza.watermark.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WorksPageFragment extends BaseFragment {

    private static final String TAG = "WorksPageFragment";

    private MagicIndicator worksMagicIndicator;
    private ViewPager worksVP;
    private MainPagerAdapter mainPagerAdapter;
    private View mEditAllDelete;
    private View mDeleteCancel;
    private View downloadListView;
    private TextView downloadListTV;
    private View mSelectAll;

    /**
     * Holds the child pages in pager order; a page's index here must equal its pager position,
     * because onClick, setNormal and resetStatusEvent look up the current page with
     * worksVP.getCurrentItem().
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * Tab labels and icons, kept in the same order as mFragments; the tab adapter's getCount reads
     * its size.
     */
    private List<ProductionPagerTitleView.TextAndImage> worksTabs = new ArrayList<>();

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_works_page;
    }

    /**
     * Must run before anything touches the view fields, since they stay null until these lookups.
     */
    private void bindView(View view) {

        worksMagicIndicator = view.findViewById(R.id.works_magic_indicator);
        worksVP = view.findViewById(R.id.works_vp);
        mEditAllDelete = view.findViewById(R.id.edit_all_delete);
        mDeleteCancel = view.findViewById(R.id.delete_cancel);
        downloadListView = view.findViewById(R.id.download_list_view);
        downloadListTV = view.findViewById(R.id.download_list_tv);
        mSelectAll = view.findViewById(R.id.select_all);

        // The action numbers decide which static helper WorksPageClickListener calls: 0 edit, 1
        // cancel, 2 download list, 3 select all.
        mEditAllDelete.setOnClickListener(new WorksPageClickListener(this, 0));
        mDeleteCancel.setOnClickListener(new WorksPageClickListener(this, 1));
        downloadListView.setOnClickListener(new WorksPageClickListener(this, 2));
        mSelectAll.setOnClickListener(new WorksPageClickListener(this, 3));
    }

    @Override
    public final void initView() {
        bindView(rootView);

        // The guard matters because EventBus rejects a repeat registration of the same subscriber;
        // onDestroy undoes this registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Log.i(TAG, "initView mFragments.size = " + mFragments.size());

        // Tab order fixes page order: index 0 videos, 1 images, 2 audio, 3 subtitles, matching the
        // fragments added below.
        worksTabs.add(new ProductionPagerTitleView.TextAndImage(getString(R.string.fragment_videos), R.mipmap.icon_works_tab_video_normal, R.mipmap.icon_works_tab_video_select));
        worksTabs.add(new ProductionPagerTitleView.TextAndImage(getString(R.string.fragment_images), R.mipmap.icon_works_tab_image_normal, R.mipmap.icon_works_tab_image_select));
        worksTabs.add(new ProductionPagerTitleView.TextAndImage(getString(R.string.fragment_audios), R.mipmap.icon_works_tab_audio_normal, R.mipmap.icon_works_tab_audio_select));
        worksTabs.add(new ProductionPagerTitleView.TextAndImage(getString(R.string.fragment_subtitles), R.mipmap.icon_works_tab_subtitle_normal, R.mipmap.icon_works_tab_subtitle_select));

        // Each page is first looked up by the tag it was stored under, so pages the child fragment
        // manager kept across a recreation are reused rather than duplicated; only a missing page
        // is created fresh.
        mFragments = new ArrayList<>();
        // makeFragmentName reads worksVP's id, so this lookup depends on bindView having already
        // run.
        WorksVideoPageFragment mVF = (WorksVideoPageFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(0L));
        if (mVF == null) {
            Log.i(TAG, "00 new instance:");
            mVF = new WorksVideoPageFragment();
        }
        mFragments.add(mVF);
        Log.i(TAG, "00 instance:" + mVF);

        WorksImagePageFragment mIF = (WorksImagePageFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(1L));
        if (mIF == null) {
            Log.i(TAG, "11 new instance:");
            mIF = new WorksImagePageFragment();
        }
        mFragments.add(mIF);
        Log.i(TAG, "11 instance:" + mIF);

        WorksAudioPageFragment mAF = (WorksAudioPageFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(2L));
        if (mAF == null) {
            mAF = new WorksAudioPageFragment();
            Log.i(TAG, "22 new instance:");
        }
        mFragments.add(mAF);
        Log.i(TAG, "22 instance:" + mAF);

        WorksSubtitlePageFragment mSF = (WorksSubtitlePageFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(3L));
        if (mSF == null) {
            mSF = new WorksSubtitlePageFragment();
            Log.i(TAG, "33 new instance:");
        }
        mFragments.add(mSF);
        Log.i(TAG, "33 instance:" + mSF);



        mainPagerAdapter = new MainPagerAdapter(getChildFragmentManager(), mFragments);
        worksVP.setAdapter(mainPagerAdapter);
        // With four pages no page is ever more than three away from the current one, so a limit of
        // 4 keeps all of them attached and holding their state while the user swipes.
        worksVP.setOffscreenPageLimit(4);
        initTabView();

        // Seeds the download-count badge from the current download list; later changes arrive as
        // DownloadListCountEvent.
        refreshDownloadListCount(DownloadViewModel.getInstance().getDataFlow().getValue().size());
    }

    // Tag under which the pager adapter stores the page fragment at this position
    private String makeFragmentName(long viewId) {
        // The pager id comes from worksVP, so this gives a usable tag only after bindView; for
        // example id 7 and position 2 yield "android:switcher:7:2".
        return "android:switcher:" + worksVP.getId() + ":" + viewId;
    }


    private void initTabView(){
        CommonNavigator commonNavigator = new CommonNavigator(getContext());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return worksTabs.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // The indicator is a fixed 20dp line (MODE_EXACTLY ignores the title width), 3dp
                // tall with 1.5dp rounded ends, and its start and end edges ease at different
                // rates as it slides.
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setRoundRadius(UIUtil.dip2px(context, 1.5));
                indicator.setStartInterpolator(new AccelerateInterpolator());
                indicator.setEndInterpolator(new DecelerateInterpolator(1.6f));
                indicator.setLineHeight(UIUtil.dip2px(context, 3.0));
                indicator.setLineWidth(UIUtil.dip2px(context, 20.0));
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(ContextCompat.getColor(getContext(), R.color.color_fe7122));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ProductionPagerTitleView titleView = new ProductionPagerTitleView(context);

                titleView.setText(worksTabs.get(index).getText());
                // The normal colour is the selected colour with an alpha byte of 40 hex in front,
                // so unselected titles are drawn in the same hue, faded.
                titleView.setSelectedStatus(Color.parseColor("#1E1E23"), worksTabs.get(index).getSelectImage());
                titleView.setNormalStatus(Color.parseColor("#401E1E23"),worksTabs.get(index).getNormalImage());

                titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Leaving delete mode comes first because setNormal resets the page that
                        // is current before the switch, so the page being left does not stay in
                        // delete mode.
                        resetToNormal(WorksPageFragment.this);
                        int currentItem = getWorksViewPager(WorksPageFragment.this).getCurrentItem();
                        // Both branches jump to the tapped tab without a smooth scroll, whether it
                        // is adjacent or not.
                        if (Math.abs(index - currentItem) == 1) {
                            getWorksViewPager(WorksPageFragment.this).setCurrentItem(index, false);
                        } else {
                            getWorksViewPager(WorksPageFragment.this).setCurrentItem(index, false);
                        }
                    }
                });

                return titleView;
            }
        });

        worksMagicIndicator.setNavigator(commonNavigator);
        // Binding makes the tab strip follow swipes and page changes of worksVP.
        ViewPagerHelper.bind(worksMagicIndicator, worksVP);
    }

    /**
     * Each handler forwards to onClick, which picks the action by view id rather than by the
     * listener's action number.
     */
    private void handleEditAllDeleteClick(View view){
        onClick(view);
    }

    private void handleDeleteCancelClick(View view){
        onClick(view);
    }

    private void handleDownloadListClick(View view){
        onClick(view);
    }

    private void handleSelectAllClick(View view){
        onClick(view);
    }

    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_all_delete:
                int cBPF = worksVP.getCurrentItem();
                // The pager position doubles as the index into mFragments, so the page put into
                // delete mode is the one on screen.
                WorksBasePageFragment currentBasePageFragment = (WorksBasePageFragment) mFragments.get(cBPF);
                // Delete mode is entered only when the visible page has works; otherwise a toast
                // shows for 1000 ms and the toolbar is left as it was.
                if (currentBasePageFragment.hasWorks()) {
                    currentBasePageFragment.setType(2);
                    mSelectAll.setVisibility(View.VISIBLE);
                    mDeleteCancel.setVisibility(View.VISIBLE);
                    downloadListView.setVisibility(View.GONE);
                    mEditAllDelete.setVisibility(View.GONE);

                    // Other components learn of the switch into delete mode through this event.
                    EventBus.getDefault().post(new WorksDeleteModeEvent(true, 0));

                }else{
                    ToastUtil.showCustomTextBottom(getString(R.string.fragment_no_works), 1000L);
                }
                break;
            case R.id.delete_cancel:
                int ccBPF = worksVP.getCurrentItem();
                ((WorksBasePageFragment) mFragments.get(ccBPF)).setType(1);
                mDeleteCancel.setVisibility(View.GONE);
                downloadListView.setVisibility(View.VISIBLE);
                mEditAllDelete.setVisibility(View.VISIBLE);
                mSelectAll.setVisibility(View.GONE);

                EventBus.getDefault().post(new WorksDeleteModeEvent(false, 0));
                break;
            case R.id.download_list_view:
                // Opening the download list needs a logged-in user; checkLogin is called with
                // true, and nothing happens here when it returns false.
                if(UserManager.getInstance().checkLogin(getActivity(), true)) {
                    // Delete mode is dropped before leaving, so the works page is back to normal
                    // when the user returns.
                    setNormal();
                    LinkDownloadActivity.startActivity(getActivity());
                }
                break;
            case R.id.select_all:
                // Select-all is carried out by subscribers to this event; the fragment changes
                // none of its own views here.
                EventBus.getDefault().post(new WorksSelectAllEvent());
                break;
        }
    }

    private void refreshDownloadListCount(int count)  {
        // A positive count shows the badge with the number, e.g. 3 shows "3"; zero or a negative
        // count hides it.
        if(count > 0){
            downloadListTV.setVisibility(View.VISIBLE);
            downloadListTV.setText(String.valueOf(count));
        }else {
            downloadListTV.setVisibility(View.GONE);
        }
    }

    /**
     * Returns both the current page and the toolbar to normal mode and announces it with
     * WorksModeEvent(1) plus a delete-mode-off event; called on a tab tap and before opening the
     * download list.
     */
    private void setNormal(){
        int currentItem = worksVP.getCurrentItem();
        ((WorksBasePageFragment) mFragments.get(currentItem)).setType(1);
        mDeleteCancel.setVisibility(View.GONE);
        downloadListView.setVisibility(View.VISIBLE);
        mSelectAll.setVisibility(View.GONE);
        mEditAllDelete.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new WorksModeEvent(1));
        EventBus.getDefault().post(new WorksDeleteModeEvent(false, 0));
    }

    /**
     * Static bridges the anonymous tab listener uses to reach setNormal and worksVP.
     */
    private static void resetToNormal(WorksPageFragment fragment) {
        fragment.setNormal();
    }

    private static ViewPager getWorksViewPager(WorksPageFragment fragment) {
        return fragment.worksVP;
    }

    /**
     * Public entry points that WorksPageClickListener calls, one per toolbar control; each goes to
     * its private handler.
     */
    public static void onSelectAllClick(WorksPageFragment fragment, View view) {
        fragment.handleSelectAllClick(view);
    }

    public static void onDownloadListClick(WorksPageFragment fragment, View view) {
        fragment.handleDownloadListClick(view);
    }

    public static void onDeleteCancelClick(WorksPageFragment fragment, View view) {
        fragment.handleDeleteCancelClick(view);
    }

    public static void onEditAllDeleteClick(WorksPageFragment fragment, View view) {
        fragment.handleEditAllDeleteClick(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering pairs with the guarded register in initView, so the subscriber methods
        // stop receiving events after destruction.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        Log.i(TAG, "onDestroy");
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshDownloadListCountEvent(DownloadListCountEvent e) {
        refreshDownloadListCount(e.count);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void resetStatusEvent(WorksResetStatusEvent e) {
        int currentItem = worksVP.getCurrentItem();
        ((WorksBasePageFragment) mFragments.get(currentItem)).setType(1);
        mDeleteCancel.setVisibility(View.GONE);
        downloadListView.setVisibility(View.VISIBLE);
        mSelectAll.setVisibility(View.GONE);
        mEditAllDelete.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new WorksDeleteModeEvent(false, 0));
    }

}
