/*
 * Hosts a two-page screen that shows the video and image lists from the latest channel-list
 * response and lets the user select, save and copy them. Each dataFlow emission rebuilds the
 * ViewPager2 adapter and tabs. The adapter fills fragmentMap, selectMap and saveStatusMap as pages
 * are created. EventBus events from elsewhere then update those maps and the shared select icon
 * and save button. A refresh is guarded by loadingWithNoProgressDialog: it is set when a request
 * starts and cleared when data arrives, so only one request runs at a time. Static companion
 * helpers give the click and dialog listeners access to private state.
 */
package com.garsaza.watermark.tools.extract

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.camera.core.serviceTipsCancelListener
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.gyf.immersionbar.ImmersionBar
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModelActivity
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.base.kt.ext.bindMagicIndicator
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.databinding.ActivityChannelLinkExtractBinding
import com.garsaza.watermark.dialog.ConfirmDialog
import com.garsaza.watermark.dialog.ImageConfirmDialog
import com.garsaza.watermark.dialog.LoadingWithNoProgressDialog
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.DownloadListCountEvent
import com.garsaza.watermark.event.RefreshChannelListEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.event.login.ForcedOffLineEvent
import com.garsaza.watermark.event.login.FreshFreeCountEvent
import com.garsaza.watermark.event.login.OfflineCheckedEvent
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.ImageDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.channel.CDownloadFragment
import com.garsaza.watermark.tools.extract.model.ChannelLinkExtractViewModel
import com.garsaza.watermark.tools.extract.model.DownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.NetworkUtils
import com.garsaza.watermark.utils.SharePreUtils
import com.garsaza.watermark.utils.ToastUtil
import com.garsaza.watermark.utils.WXService
import com.garsaza.watermark.utils.view.DialogUtils
import com.garsaza.watermark.utils.view.DownloadPagerTitleView
import com.garsaza.watermark.vip.VipActivity
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChannelLinkExtractActivity :  BaseViewModelActivity<ActivityChannelLinkExtractBinding, ChannelLinkExtractViewModel>() {

    /**
     * Non-null while a limit dialog is showing, so further limitFlow emissions are ignored until
     * clearConfirmDialog resets it to null.
     */
    internal var confirmDialog: ImageConfirmDialog? = null

    /**
     * Page position to fragment, filled lazily by createFragment; stopAllDownloading, the click
     * helpers and the event handlers only reach fragments stored here.
     */
    private val fragmentMap = mutableMapOf<Int, Fragment>()
    /**
     * Page position to whether every item on that page is selected; drives the shared select icon
     * and the toggle in onToggleSelectClick.
     */
    private var selectMap = mutableMapOf<Int, Boolean>()

    /**
     * Page position to the save button state last reported for that page, restored by
     * onPageSelected when the user switches tabs.
     */
    private var saveStatusMap = mutableMapOf<Int, SaveStatus>()

    /**
     * Kept so initAdapter can unregister the previous callback; initAdapter runs on every dataFlow
     * emission and would otherwise stack one callback per emission.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Per-page snapshot of the shared save button: whether it is clickable and its label.
     */
    data class SaveStatus(var enable: Boolean = false, var text: String)

    /**
     * Order gives page positions: the "视频" entry gets the video fragment and any other entry gets
     * the image fragment.
     */
    internal val tabNames = mutableListOf("视频", "图片")

    /**
     * Rebuilds the pager, tab navigator and page callback from the current dataFlow value;
     * dataFlow.value must be a RemoveResponse or the cast inside createFragment throws.
     */
    private fun initAdapter() {
        Log.i("ChannelLinkExtractActivity", "initAdapter")
        /**
         * Old fragments belong to the discarded adapter; selectMap and saveStatusMap are not
         * cleared but are overwritten when each page is recreated.
         */
        fragmentMap.clear()
        binding.downloadVp.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return tabNames.size
            }

            // Called by FragmentStateAdapter when a page is first needed; it registers the
            // fragment and resets that page to unselected with a disabled save button.
            override fun createFragment(position: Int): Fragment {
                Log.i("LinkExtractActivity", "tabNames[${position}] = ${tabNames[position]}")
                val fragment: BaseDownloadFragment<*, *>
                if (tabNames[position] == "视频") {
                    val videos = (viewModel.dataFlow.value as RemoveResponse).videos
                    fragment = CDownloadFragment.create(videos)
                    fragmentMap[position] = fragment
                    selectMap[position] = false
                    saveStatusMap[position] = SaveStatus(false, "保存")
                } else {
                    val images = (viewModel.dataFlow.value as RemoveResponse).images
                    fragment = ImageDownloadFragment.create(images)
                    fragmentMap[position] = fragment
                    selectMap[position] = false
                    saveStatusMap[position] = SaveStatus(false, "保存")
                }
                return fragment
            }
        }

        /**
         * isAdjustMode spreads the titles across the width; each title's listener receives its
         * index so a tap can select that page.
         */
        val commonNavigator = CommonNavigator(this).apply {
            isAdjustMode = true
            adapter = object : CommonNavigatorAdapter() {
                override fun getCount(): Int = tabNames.size

                override fun getIndicator(context: Context): IPagerIndicator {
                    return DownloadPagerIndicator(context)
                }

                override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                    val pagerTitleView = DownloadPagerTitleView(context).apply {
                        text = tabNames[index]
                        setOnClickListener(ExtractAdapterClickListener(binding, index, 2))
                    }
                    return pagerTitleView
                }
            }
        }
        binding.magicIndicator.navigator = commonNavigator
        /**
         * Swiping is off, so pages change only through title taps or setCurrentItem calls.
         */
        binding.downloadVp.isUserInputEnabled = false
        pageChangeCallback?.let { binding.downloadVp.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            // Reads currentItem, which equals position at this point; pages whose fragment has not
            // been created yet leave the icon and button as they were.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                fragmentMap[binding.downloadVp.currentItem]?.let {
                    if (selectMap[binding.downloadVp.currentItem] == true) {
                        binding.selectIv.setImageResource(R.mipmap.icon_agree_select)
                    } else {
                        binding.selectIv.setImageResource(R.mipmap.icon_choose_nor)
                    }
                    saveStatusMap[binding.downloadVp.currentItem]?.let {
                        binding.saveTv.text = it.text
                        binding.saveTv.isEnabled = it.enable
                        // Disabled buttons are dimmed to half opacity; the same rule is applied in
                        // downloadItemSelectEvent.
                        binding.saveTv.alpha = if (it.enable) 1f else 0.5f
                    }
                }
            }
        }
        pageChangeCallback = callback
        binding.downloadVp.registerOnPageChangeCallback(callback)
        /**
         * With the limit equal to the tab count (2), both pages are created and kept, so
         * fragmentMap soon holds every page.
         */
        binding.downloadVp.offscreenPageLimit = tabNames.size
        /**
         * Jumps without animation to whichever page index the view model reports.
         */
        binding.downloadVp.setCurrentItem(viewModel.getNotNullPosition(), false)
    }

    override fun bindViewAndData(savedInstanceState: Bundle?) {
        // Shows the count already held by the DownloadViewModel singleton; later changes arrive
        // through DownloadListCountEvent.
        refreshDownloadListCount(DownloadViewModel.getInstance().dataFlow.value.size)
        launch {
            // Short pause before the first refresh; refreshChannelList then shows the loading
            // dialog and starts the request.
            delay(50)
            refreshChannelList()
        }
    }

    override fun initView() {
        binding.backCloseIV.setOnClickListener(ChannelLinkExtractClickListener(this, 0))
        binding.tutorialTV.setOnClickListener(ChannelLinkExtractClickListener(this, 1))
        binding.addService.setOnClickListener(ChannelLinkExtractClickListener(this, 2))
        binding.downloadListView.setOnClickListener(ChannelLinkExtractClickListener(this, 3))
        binding.copyIv.setOnClickListener(ChannelLinkExtractClickListener(this, 4))
        binding.saveTv.setOnClickListener(ChannelLinkExtractBindingClickListener(this, binding, 0))
        binding.selectAll.setOnClickListener(ChannelLinkExtractBindingClickListener(this, binding, 1))
        binding.downloadVp.bindMagicIndicator(binding.magicIndicator)

        // A non-empty link from the view model is opened at once; an empty value is ignored.
        flowLaunch {
            viewModel.linkFlow.collectLatest {
                if (it.isNotEmpty()) {
                    WXService.jumpWXService(this@ChannelLinkExtractActivity, it)
                }
            }
        }

        flowLaunch {
            // Runs for each response: sets layout visibility, rebuilds the pages, closes the
            // loading dialog and clears its reference so the next refresh is allowed.
            viewModel.dataFlow.collectLatest {
                binding.titleLayout.visibility = View.GONE
                if (it.hasData()) {
                    binding.bottomLayout.visibility = View.VISIBLE
                    binding.tutorialLayout .visibility = View.GONE
                } else {
                    binding.bottomLayout.visibility = View.GONE
                    // The tutorial layout shows only when an empty response arrives while a
                    // refresh started by refreshChannelList is still pending.
                    if (loadingWithNoProgressDialog != null) {
                        binding.tutorialLayout .visibility = View.VISIBLE
                    } else {
                        binding.tutorialLayout.visibility = View.GONE
                    }
                }
                // Must run before the dialog reference is cleared only in the sense that both
                // happen for every emission; each call replaces the adapter and the page callback.
                initAdapter()
                loadingWithNoProgressDialog?.dismiss()
                loadingWithNoProgressDialog = null
                EventBus.getDefault().post(FreshFreeCountEvent())
            }
        }

        flowLaunch {
            // Builds the limit dialog by user level: level 3 members get only an acknowledge
            // button, other members are offered an upgrade, and non-members are offered
            // membership; each path uses a different listener code.
            viewModel.limitFlow.collectLatest {
                if (confirmDialog != null) {
                    // Skips the emission when a limit dialog is already open, so at most one is
                    // shown.
                    return@collectLatest
                }
                val dialog = ImageConfirmDialog(this@ChannelLinkExtractActivity)
                confirmDialog = dialog
                confirmDialog?.let {
                    it.setOnDismissListener(ChannelLinkExtractDialogListener(this@ChannelLinkExtractActivity, 0))
                    if(UserManager.getInstance().isVip()){
                        if( UserManager.getInstance().getUser().vip_level == 3){
                            it.setTitle(getString(R.string.text_svip_limit))
                            it.setMessage(getString(R.string.message_die))
                            it.setConfirm(getString(R.string.text_vip_known))
                        } else {
                            it.setTitle(getString(R.string.text_vip_limit))
                            it.setMessage(getString(R.string.message_upgrade))
                            it.setConfirm(getString(R.string.text_vip_upgrade), ChannelLinkExtractDialogListener(this@ChannelLinkExtractActivity, 1))
                        }
                    } else {
                        it.setTitle(getString(R.string.text_limit))
                        it.setMessage(getString(R.string.message_open))
                        it.setConfirm(getString(R.string.text_vip_open), ChannelLinkExtractDialogListener(this@ChannelLinkExtractActivity, 2))
                    }
                    it.setCancel(getString(R.string.text_cancel), ContextCompat.getColor(this@ChannelLinkExtractActivity, R.color.color_969696))
                    XPopup.Builder(this@ChannelLinkExtractActivity)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .hasShadowBg(true)
                        .asCustom(confirmDialog).show()
                }
            }
        }

        flowLaunch {
            // Handles server time-outs only while a refresh is pending: code 1 retries with
            // getChannelList(2), code 2 with getChannelList(3), and any other code ends the
            // attempt through setExtractError.
            viewModel.serverTimeOutFlow.collectLatest { code ->
                loadingWithNoProgressDialog?.let {
                    when (code) {
                        1 -> {
                            it.setMessage(getString(R.string.message_extract_2))
                            viewModel.getChannelList(2)
                        }

                        2 -> {
                            it.setMessage(getString(R.string.message_extract_3))
                            viewModel.getChannelList(3)
                        }

                        else -> {
                            viewModel.setExtractError()
                        }
                    }
                }
            }
        }
    }

    /**
     * A count of zero or less hides the badge; for example 3 shows "3" and 0 hides it.
     */
    private fun refreshDownloadListCount(count: Int) {
        binding?.let {
            if (count > 0) {
                it.downloadListTv.visibility = View.VISIBLE
                it.downloadListTv.text = count.toString()
            } else {
                it.downloadListTv.visibility = View.GONE
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this)
            .transparentBar()
            .statusBarDarkFont(true, 0.7f)
            .navigationBarEnable(false)
            .init()
        // EventBus throws if the same subscriber is registered twice, so registration is checked
        // first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


    }

    override fun finish() {
        super.finish()
        // Runs after super.finish so the custom close transition applies to this finish.
        AnimUtil.closeActivity(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downloadItemSelectEvent(event: DownloadItemSelectEvent) {
        binding?.let {
            fragmentMap.forEach {
                if (it.value.javaClass == event.type) {
                    saveStatusMap[it.key] = SaveStatus(event.enable, event.text)
                    fragmentMap[binding.downloadVp.currentItem]?.let { fragment ->
                        if (fragment.javaClass == it.value.javaClass) {
                            binding.saveTv.text = event.text
                            binding.saveTv.isEnabled = event.enable
                            binding.saveTv.alpha = if (event.enable) 1f else 0.5f
                        }
                    }
                }
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDownloadListCountEvent(event: DownloadListCountEvent){
        refreshDownloadListCount(event.count)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshChannelListEvent(event: RefreshChannelListEvent?){
        binding?.let {
            if (!isDestroyed) {
                refreshChannelList()
            }
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offlineCheck(event: OfflineCheckedEvent?) {
        var activity: Activity = BaseApplication.instance.activityStackManager.currentActivity
        if (!activity.isFinishing && !activity.isDestroyed) {
            DialogUtils.showConfirmNoCloseDialog(
                activity,
                ContextCompat.getDrawable(this@ChannelLinkExtractActivity, R.mipmap.no_success_icon),
                "退出登录",
                "已在其他设备登录", "确定", ChannelLinkExtractDialogListener(this@ChannelLinkExtractActivity, 3))
        }
    }
    /**
     * Non-null from the start of a refresh until dataFlow emits; besides guarding refreshes, it
     * decides whether serverTimeOutFlow codes are handled.
     */
    private var loadingWithNoProgressDialog: LoadingWithNoProgressDialog? = null

    /**
     * Starts one channel-list request: returns early if a request is already pending or there is
     * no network, otherwise shows the loading dialog and calls getChannelList(3).
     */
    private fun refreshChannelList(){
        if(loadingWithNoProgressDialog != null){
            return
        }
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showCustomTextCenter(getString(R.string.tips_network_error))
            return
        }
        val dialog = LoadingWithNoProgressDialog(this@ChannelLinkExtractActivity)
        loadingWithNoProgressDialog = dialog
        loadingWithNoProgressDialog?.let {
            it.setMessage(getString(R.string.message_extract_1))
            // Passes 10000 to the dialog's auto-dismiss; the listener with code 4 is attached for
            // when the dialog closes.
            it.setAutoDismiss(10000)
            it.setOnDismissListener(ChannelLinkExtractDialogListener(this@ChannelLinkExtractActivity, 4))
            XPopup.Builder(this@ChannelLinkExtractActivity)
                .moveUpToKeyboard(false)
                .enableDrag(false)
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                .hasShadowBg(false)
                .isViewMode(true)
                .asCustom(loadingWithNoProgressDialog).show()
        }
        viewModel.getChannelList(3)
        // Records the request time; onResume compares it with the current time to decide on the
        // expiry reminder.
        SharePreUtils.saveLong(LAST_CHANNEL_LIST_KEY, System.currentTimeMillis())
    }

    /**
     * Asks each created fragment to stop its downloads; pages not yet created are not in
     * fragmentMap and are skipped.
     */
    private fun stopAllDownloading(){
        fragmentMap.forEach {
            if(it.value is CDownloadFragment){
                (it.value as CDownloadFragment).stopAllDownloading()
            } else if(it.value is ImageDownloadFragment){
                (it.value as ImageDownloadFragment).stopAllDownloading()
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectAllEvent(event: SelectAllEvent) {
        binding?.let {
            fragmentMap.forEach {
                it.value?.let { fragment ->
                    if (fragment.javaClass == event.type) {
                        selectMap[it.key] = event.select
                        if (event.select) {
                            binding.selectIv.setImageResource(R.mipmap.icon_agree_select)
                        } else {
                            binding.selectIv.setImageResource(R.mipmap.icon_choose_nor)
                        }
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // The reminder stays enabled until disableServiceTips saves false under the same key.
        if (SharePreUtils.getBoolean("can_tips_service_key", true)) {
            val time = SharePreUtils.getLong(LAST_CHANNEL_LIST_KEY, 0)
            if (time > 0) {
                val current = System.currentTimeMillis()
                // Two days in milliseconds: 2 × 86,400,000 = 172,800,000. A refresh three days ago
                // gives 259,200,000, which is at least that, so the dialog shows; a stored time of
                // 0 means no refresh was recorded and nothing shows.
                val subtractMillis = 2 * (1000 * 60 * 60 * 24).toLong()
                if (((current - time) >= subtractMillis)) {
                    val dialog = ConfirmDialog(this)
                    dialog.setTitle(getString(R.string.text_tips))
                    dialog.setMessage("助手客服会话已过期，建议重新添加")
                    dialog.setConfirm("添加助手", ChannelLinkExtractDialogListener(this, 5))
                    dialog.setCancel("不再提示", ContextCompat.getColor(this, R.color.color_969696), serviceTipsCancelListener(4))
                    XPopup.Builder(this@ChannelLinkExtractActivity)
                        .moveUpToKeyboard(false)
                        .enableDrag(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true) //对于只使用一次的弹窗，推荐设置这个
                        .hasShadowBg(true)
                        .asCustom(dialog).show()

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the guarded registration in onCreate so the destroyed activity no longer
        // receives events.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object{

        /**
         * Preference key holding the time of the last refresh request, in milliseconds from
         * System.currentTimeMillis.
         */
        private const val LAST_CHANNEL_LIST_KEY = "last_channel_list_key"

        /**
         * @param context 跳转
         */
        @JvmStatic
        fun startActivity(context: Activity, targetLink: String) {
            // Opens the screen with a plain intent and then applies the shared open transition.
            context.startActivity(Intent(context, ChannelLinkExtractActivity::class.java))
            AnimUtil.startActivity(context)
        }

        private const val TAG = "ChannelLinkExtractActivity"

        @JvmStatic
        fun clearConfirmDialog(activity: ChannelLinkExtractActivity) {
            activity.confirmDialog = null
        }

        @JvmStatic
        fun onDownloadAllClick(activity: ChannelLinkExtractActivity, binding: ActivityChannelLinkExtractBinding, view: View) {
            // Acts only on the fragment of the visible page; nothing happens if that page has not
            // been created yet.
            activity.fragmentMap[binding.downloadVp.currentItem]?.let {
                if(it is CDownloadFragment){
                    it.downloadAllSelect()
                } else if(it is ImageDownloadFragment){
                    it.downloadAllSelect()
                }
            }
        }

        @JvmStatic
        fun openVipOpenPage(activity: ChannelLinkExtractActivity) {
            VipActivity.start(activity, "首页-微信视频号-会员页")

        }

        @JvmStatic
        fun onBackClick(activity: ChannelLinkExtractActivity, view: View) {
            activity.onBackPressed()
        }

        @JvmStatic
        fun openVipUpgradePage(activity: ChannelLinkExtractActivity) {
            VipActivity.start(activity, "首页-微信视频号-会员页")

        }

        @JvmStatic
        fun clearLoadingDialog(activity: ChannelLinkExtractActivity) {
            activity.loadingWithNoProgressDialog = null
        }

        @JvmStatic
        fun onServiceButtonClick(activity: ChannelLinkExtractActivity, view: View) {
            // Reuses a link already in linkFlow; otherwise asks the view model to fetch one, and
            // the linkFlow collector opens it when it arrives.
            if (activity.viewModel.linkFlow.value.isNotEmpty()) {
                WXService.jumpWXService(activity, activity.viewModel.linkFlow.value)
            } else {
                activity.viewModel.getChannelLink()
            }
        }

        @JvmStatic
        fun onDownloadListClick(activity: ChannelLinkExtractActivity, view: View) {
            LinkDownloadActivity.startActivity(activity)
        }

        fun disableServiceTips() {
            SharePreUtils.saveBoolean("can_tips_service_key", false)
        }

        @JvmStatic
        fun forceOffline(activity: ChannelLinkExtractActivity, forced: Boolean) {
            // Stops downloads before finishing so no page keeps downloading, then posts
            // ForcedOffLineEvent with false.
            activity.stopAllDownloading()
            activity.finish()
            EventBus.getDefault().post(ForcedOffLineEvent(false))
        }

        @JvmStatic
        fun onTutorialClick(activity: ChannelLinkExtractActivity, view: View) {
            activity.startActivity(Intent(activity, TutorialVideoPlayerActivity::class.java))
        }

        @JvmStatic
        fun onAddServiceClick(activity: ChannelLinkExtractActivity) {
            if (activity.viewModel.linkFlow.value.isNotEmpty()) {
                WXService.jumpWXService(activity, activity.viewModel.linkFlow.value)
            } else {
                activity.viewModel.getChannelLink()
            }
        }

        @JvmStatic
        fun onCopyTitleClick(activity: ChannelLinkExtractActivity, view: View) {
            // Copies the title from the current response through the application context, so it
            // works without this activity's context.
            val clipData = ClipData.newPlainText("label", activity.viewModel.dataFlow.value.yTitle)
            val clipboardManager =
                CommonApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboardManager.setPrimaryClip(clipData)
            ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.text_text_copy))
        }

        @JvmStatic
        fun onTitleClick(binding: ActivityChannelLinkExtractBinding, i: Int, view: View) {
            // Neighbouring pages scroll smoothly and other distances jump without animation; with
            // two tabs the distance is 0 or 1, and 0 calls setCurrentItem on the page already
            // shown.
            if (Math.abs(i - binding.downloadVp.currentItem) == 1) {
                binding.downloadVp.setCurrentItem(i)
            } else {
                binding.downloadVp.setCurrentItem(i, false)
            }
        }

        @JvmStatic
        fun onToggleSelectClick(activity: ChannelLinkExtractActivity, binding: ActivityChannelLinkExtractBinding, view: View) {
            // Inverts the visible page's recorded state: a page marked fully selected is cleared,
            // and any other page, including one with no entry, gets selectAll; selectMap itself
            // changes only through SelectAllEvent or page creation.
            activity.fragmentMap[binding.downloadVp.currentItem]?.let {
                if(it is CDownloadFragment){
                    if(activity.selectMap[binding.downloadVp.currentItem] == true){
                        it.unSelectAll()
                    }else{
                        it.selectAll()
                    }
                } else if(it is ImageDownloadFragment){
                    if(activity.selectMap[binding.downloadVp.currentItem] == true){
                        it.unSelectAll()
                    }else{
                        it.selectAll()
                    }
                }
            }
        }
    }
}
