/*
 * Takes a link typed or passed in, asks LinkExtractViewModel to extract from it, and shows the
 * results on four ViewPager2 tabs built from download fragments. Results from YouTube use a second
 * set of fragments plus a header with cover, title and duration. onExtractClick opens a loading
 * dialog and calls removeWM with stage 1. serverTimeOutFlow moves the request to stages 2 and 3
 * and then reports an error, and each dataFlow emission closes the dialog and rebuilds the pager.
 * fragmentMap, selectMap and saveStatusMap are keyed by page position and kept current by EventBus
 * events; the activity is registered with EventBus in onCreate and unregistered in onDestroy.
 */
package com.garsaza.watermark.tools.extract

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.bumptech.glide.Glide
import com.gyf.immersionbar.ImmersionBar
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModelActivity
import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.base.kt.ext.bindMagicIndicator
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.databinding.ActivityLinkExtractBinding
import com.garsaza.watermark.dialog.ImageConfirmDialog
import com.garsaza.watermark.dialog.LoadingWithNoProgressDialog
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.DownloadListCountEvent
import com.garsaza.watermark.event.FillLinkTextEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.event.login.ForcedOffLineEvent
import com.garsaza.watermark.event.login.FreshFreeCountEvent
import com.garsaza.watermark.event.login.OfflineCheckedEvent
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.tools.extract.fragment.AudioDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.ImageDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.TextDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.VideoDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.youtube.ADownloadFragment
import com.garsaza.watermark.tools.extract.fragment.youtube.IDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.youtube.TDownloadFragment
import com.garsaza.watermark.tools.extract.fragment.youtube.VDownloadFragment
import com.garsaza.watermark.tools.extract.model.DownloadViewModel
import com.garsaza.watermark.tools.extract.model.LinkExtractViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.FileUtils
import com.garsaza.watermark.utils.NetworkUtils
import com.garsaza.watermark.utils.TimeUtil
import com.garsaza.watermark.utils.ToastUtil
import com.garsaza.watermark.utils.view.DialogUtils
import com.garsaza.watermark.utils.view.DownloadPagerTitleView
import com.garsaza.watermark.vip.VipActivity
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

/**
 *   链接提取界面
 */
class LinkExtractActivity: BaseViewModelActivity<ActivityLinkExtractBinding, LinkExtractViewModel>() {

    /**
     * Page position to the fragment created for it. Entries are added only inside createFragment,
     * so a page ViewPager2 has not built yet has no entry. Both adapter builders clear this map
     * before installing a new adapter.
     */
    private val fragmentMap = hashMapOf<Int, Fragment>()

    /**
     * Page position to whether that page is in the all-selected state. It starts as false when the
     * page's fragment is created and changes only in selectAllEvent. onSelectAllClick reads it to
     * choose the toggle direction, and the page callback reads it to pick the select icon.
     */
    private var selectMap = hashMapOf<Int, Boolean>() // 记录fragment是否需要全选

    /**
     * Enabled state and label of saveTv for each page, so switching tabs can restore the bottom
     * bar. Media pages start as disabled "保存" and the text page as disabled "复制".
     * downloadItemSelectEvent replaces entries.
     */
    private var saveStatusMap = hashMapOf<Int, SaveStatus>() // 记录当前按钮的设置

    /**
     * Set in onExtractClick before the request goes out and cleared by the dataFlow collector.
     * While it is non-null, a new extract click is ignored and the timeout collector may retry.
     */
    private var loadingWithNoProgressDialog: LoadingWithNoProgressDialog? = null

    /**
     * Kept so that an adapter rebuild can unregister the previous callback before registering its
     * own. Without this, every new extraction result would add one more page listener.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null

    /**
     * Mutable state of the save/copy button for one page; enable also sets the alpha (1 or 0.5)
     * when the state is applied.
     */
    data class SaveStatus(
        var enable: Boolean = false,
        var text: String
    )

    // 是否在复制下载
    private fun hasDownloading() : Boolean {
        /**
         * Stops at the first fragment that reports true, so the result is true if any matched
         * fragment is downloading. TextDownloadFragment has no branch and leaves the flag
         * unchanged. Example: with {0: video → false, 1: image → true}, the result is true
         * whatever order the HashMap uses.
         */
        var hasDownloading = false
        for ((_, value) in fragmentMap) {
            when (value) {
                is VideoDownloadFragment -> hasDownloading = value.hasDownloading()
                is ImageDownloadFragment -> hasDownloading = value.hasDownloading()
                is AudioDownloadFragment -> hasDownloading = value.hasDownloading()

                is VDownloadFragment -> hasDownloading = value.hasDownloading()
                is IDownloadFragment -> hasDownloading = value.hasDownloading()
                is ADownloadFragment -> hasDownloading = value.hasDownloading()
                is TDownloadFragment -> hasDownloading = value.hasDownloading()
            }
            if (hasDownloading) {
                break
            }
        }
        return hasDownloading
    }

    /**
     * Labels for ordinary results. createFragment chooses the fragment type by comparing these
     * strings, so renaming a label also means changing its when branch; the fourth label falls
     * into the else branch.
     */
    val tabNames = mutableListOf("视频", "图片", "音频", "文本")

    /**
     * Labels for YouTube results; the fourth tab is subtitles and is served by TDownloadFragment
     * through the else branch.
     */
    val yTabNames = mutableListOf("视频", "图片", "音频", "字幕")

    companion object {
        private const val TAG = "LinkExtractActivity"

        // Intent extra key for the link. bindViewAndData reads it with the literal "target_link",
        // which must stay equal to this value.
        private const val TARGET_LINK = "target_link"

        // Puts the link into the intent, starts this activity from the caller and applies the
        // entry transition from AnimUtil.
        @JvmStatic
        fun startActivity(context: Activity, targetLink: String) {
            val intent = Intent(context, LinkExtractActivity::class.java)
            intent.putExtra(TARGET_LINK, targetLink)
            context.startActivity(intent)
            AnimUtil.startActivity(context)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 透明状态栏
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(true, 0.7f).navigationBarEnable(false).init()
        // EventBus throws if a subscriber is registered twice, so registration goes through this
        // check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * Connects the click handlers and starts the three flow collectors; every handler reads the
     * current page from downloadVp.currentItem.
     */
    override fun initView() {
        val binding = getBinding() ?: return
        binding.downloadVp.bindMagicIndicator(binding.magicIndicator)
        binding.backCloseIV.setOnClickListener {
            onBackClick(it)
        }
        binding.downloadListView.setOnClickListener {
            onDownloadListClick(it)
        }
        binding.copyIv.setOnClickListener {
            onCopyClick(it)
        }
        binding.saveTv.setOnClickListener {
            onSaveClick(binding, it)
        }
        binding.selectAll.setOnClickListener {
            onSelectAllClick(binding, it)
        }
        binding.extractTv.setOnClickListener {
            onExtractClick(binding, it)
        }

        // Each extraction result closes the loading dialog, picks the YouTube or ordinary layout,
        // and rebuilds the pager. The new fragments read dataFlow.value, so they show this result.
        // It then checks the network and asks for the free-count info to be refreshed.
        flowLaunch {
            viewModel.dataFlow.collectLatest {
                if (loadingWithNoProgressDialog != null) {
                    loadingWithNoProgressDialog!!.dismiss()
                    loadingWithNoProgressDialog = null
                }

                // For YouTube the header shows only when hasYouTubeData() is true, and the bottom
                // select/save bar is always hidden.
                if (it.isYouTube) {
                    // 是youtube数据
                    if (it.hasYouTubeData()) {
                        binding.titleLayout.visibility = View.VISIBLE
                        setYouTubeHead()
                    } else {
                        binding.titleLayout.visibility = View.GONE
                    }
                    binding.bottomLayout.visibility = View.GONE
                    // youtube数据
                    initYouTubeAdapter()
                } else {
                    // 不是youtube数据
                    binding.titleLayout.visibility = View.GONE
                    // For ordinary results the bottom bar shows only when hasData() is true; the
                    // title header stays hidden.
                    if (it.hasData()) {
                        binding.bottomLayout.visibility = View.VISIBLE
                    } else {
                        binding.bottomLayout.visibility = View.GONE
                    }
                    initAdapter()
                }
                checkNetwork()
                // 刷新我的个人信息
                EventBus.getDefault().post(FreshFreeCountEvent())
            }
        }

        // Shows a limit dialog chosen by membership. Non-VIP users get an open-membership action.
        // VIP users with vip_level 3 get only an acknowledge button with no action. Other VIP
        // users get an upgrade action that opens VipActivity.
        flowLaunch {
            viewModel.limitFlow.collectLatest {
                val dialog = ImageConfirmDialog(this@LinkExtractActivity)
                if (UserManager.getInstance().isVip) {
                    // 是会员
                    if (UserManager.getInstance().getUser().vip_level == 3) {
                        // 是svip
                        dialog.setTitle(getString(R.string.text_svip_limit))
                        dialog.setMessage(getString(R.string.message_die))
                        dialog.setConfirm(getString(R.string.text_vip_known))
                    } else {
                        // 是vip
                        dialog.setTitle(getString(R.string.text_vip_limit))
                        dialog.setMessage(getString(R.string.message_upgrade))
                        dialog.setConfirm(getString(R.string.text_vip_upgrade)) {
                            VipActivity.start(this@LinkExtractActivity, "首页-链接提取-会员页")
                        }
                    }
                } else {
                    // 不是会员
                    dialog.setTitle(getString(R.string.text_limit))
                    dialog.setMessage(getString(R.string.message_open))
                    dialog.setConfirm(getString(R.string.text_vip_open)) {
                        VipActivity.start(this@LinkExtractActivity, "首页-链接提取-会员页")
                    }
                }
                dialog.setCancel(getString(R.string.text_cancel), ContextCompat.getColor(this@LinkExtractActivity, R.color.color_969696))
                // Touching outside and pressing back do not close this dialog, so the user has to
                // pick confirm or cancel.
                XPopup.Builder(this@LinkExtractActivity)
                            .moveUpToKeyboard(false)
                            .enableDrag(false)
                            .dismissOnTouchOutside(false)
                            .dismissOnBackPressed(false)
                            .isDestroyOnDismiss(true)
                            .hasShadowBg(true)
                            .asCustom(dialog)
                            .show()
            }
        }

        // 超时
        flowLaunch {
            // Timeouts only count while a loading dialog is open. Value 1 updates the message and
            // retries removeWM with stage 2. Value 2 retries with stage 3. Any other value calls
            // setExtractError. Example: timeouts emitting 1, then 2, then 3 give removeWM(link,
            // 2), then removeWM(link, 3), then setExtractError(). The link is read again from
            // inputEt on each retry.
            viewModel.serverTimeOutFlow.collectLatest {
                if (loadingWithNoProgressDialog != null) {
                    when (it) {
                        1 -> {
                            loadingWithNoProgressDialog!!.setMessage(getString(R.string.message_extract_2))
                            val link = FileUtils.filterUrl(binding.inputEt.text.toString())
                            viewModel.removeWM(link, 2)
                        }
                        2 -> {
                            loadingWithNoProgressDialog!!.setMessage(getString(R.string.message_extract_3))
                            val link = FileUtils.filterUrl(binding.inputEt.text.toString())
                            viewModel.removeWM(link, 3)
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
     * Installs a new FragmentStateAdapter for ordinary results. Fragments are created lazily by
     * ViewPager2 and register themselves into the three maps. offscreenPageLimit equals the tab
     * count, so all four pages are built and kept, and the loops over fragmentMap can reach every
     * page.
     */
    fun initAdapter() {
        Log.i(TAG, "initAdapter")
        fragmentMap.clear()
        
        val pBinding = getBinding() ?: return

        pBinding.downloadVp.adapter =  object : FragmentStateAdapter(this) {
            
            override fun getItemCount(): Int {
                return tabNames.size
            }

            // Takes its list from dataFlow.value at the moment of creation, so it captures the
            // most recent result, not an older one.
            override fun createFragment(position: Int): Fragment {
                Log.i(TAG, "tabNames[$position] = ${tabNames[position]}")
                var tempFragment: BaseDownloadFragment<*, *>? = null
                when (tabNames[position]) {
                    "视频" -> {
                        Log.i(TAG, "crate VideoDownloadFragment")
                        tempFragment = VideoDownloadFragment.create(viewModel.dataFlow.value.videos)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    "图片" -> {
                        tempFragment = ImageDownloadFragment.create(viewModel.dataFlow.value.images)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    "音频" -> {
                        tempFragment = AudioDownloadFragment.create(viewModel.dataFlow.value.audios)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    else -> {
                        Log.i(TAG, "crate TextDownloadFragment")
                        tempFragment = TextDownloadFragment.create(viewModel.dataFlow.value.texts)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "复制")
                    }
                }
                return tempFragment
            }
        }


        // sp指示器
        val commonNavigator = CommonNavigator(this)
        // Adjust mode gives the tab titles equal widths across the indicator.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return tabNames.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return DownloadPagerIndicator(context)
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = DownloadPagerTitleView(context)

                simplePagerTitleView.text = tabNames[index]
                simplePagerTitleView.setOnClickListener {
                    // Adjacent tabs scroll with animation, and farther tabs jump there without it.
                    // Example: from page 0, tapping tab 1 animates, while tapping tab 3 jumps
                    // straight there.
                    if (abs(index - pBinding.downloadVp.currentItem) == 1) {
                        pBinding.downloadVp.currentItem = index
                    } else {
                        pBinding.downloadVp.setCurrentItem(index, false)
                    }
                }

                return simplePagerTitleView
            }

        }
        pBinding.magicIndicator.navigator = commonNavigator
        // Swiping is turned off, so the tab titles are the only way to change pages.
        pBinding.downloadVp.isUserInputEnabled = false

        // Removes the listener added by the previous rebuild before adding this one.
        pageChangeCallback?.let { pBinding.downloadVp.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                // Restores the select icon and the save bar for the newly shown page from the
                // stored maps. A page whose fragment has not been created yet is skipped, and the
                // bar keeps its previous look.
                if (fragmentMap[pBinding.downloadVp.currentItem] != null) {
                    if (selectMap[pBinding.downloadVp.currentItem] == true) {
                        pBinding.selectIv.setImageResource(R.mipmap.icon_agree_select)
                    } else {
                        pBinding.selectIv.setImageResource(R.mipmap.icon_choose_nor)
                    }


                    val barStatus = saveStatusMap[pBinding.downloadVp.currentItem]
                    if (barStatus != null) {
                        pBinding.saveTv.text = barStatus.text
                        pBinding.saveTv.isEnabled = barStatus.enable
                        pBinding.saveTv.alpha = if (barStatus.enable) {
                            1f
                        } else {
                            0.5f
                        }
                    }
                }

            }
        }
        pageChangeCallback = callback
        pBinding.downloadVp.registerOnPageChangeCallback(callback)

        pBinding.downloadVp.offscreenPageLimit = tabNames.size
        // The first page shown is the index returned by viewModel.getNotNullPosition(), without
        // animation.
        pBinding.downloadVp.setCurrentItem(viewModel.getNotNullPosition(), false)
    }

    /**
     * 全选和取消全选
     */
    fun onSelectAllClick(binding: ActivityLinkExtractBinding, view: View) {
        // Toggles the current page. A stored true calls unSelectAll, while false or a missing
        // entry calls selectAll. selectMap is not written here; it changes only when
        // selectAllEvent arrives. Only the four ordinary fragment types have branches, so other
        // types do nothing.
        val fragment = fragmentMap[binding.downloadVp.currentItem]
        val select = selectMap[binding.downloadVp.currentItem]
        when (fragment) {
            is VideoDownloadFragment -> {
                if (select == true) {
                    fragment.unSelectAll()
                } else {
                    fragment.selectAll()
                }
            }
            is ImageDownloadFragment -> {
                if (select == true) {
                    fragment.unSelectAll()
                } else {
                    fragment.selectAll()
                }
            }
            is AudioDownloadFragment -> {
                if (select == true) {
                    fragment.unSelectAll()
                } else {
                    fragment.selectAll()
                }
            }
            is TextDownloadFragment -> {
                if (select == true) {
                    fragment.unSelectAll()
                } else {
                    fragment.selectAll()
                }
            }
        }
    }

    /**
     * 返回按钮点击
     * @param view View
     */
    fun onBackClick(view: View) {
        onBackPressed()
    }

    /**
     * 下载列表按钮点击
     * @param view View
     */
    fun onDownloadListClick(view: View) {
        LinkDownloadActivity.startActivity(this)
    }

    /**
     * 复制按钮点击
     * @param view View
     */
    fun onCopyClick(view: View) {
        // Copies yTitle of the current result to the clipboard through the application context,
        // then shows a centred toast.
        val cm = ClipData.newPlainText("label", viewModel.dataFlow.value.yTitle)
        val clipboardManager = CommonApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboardManager.setPrimaryClip(cm)
        ToastUtil.showCustomTextCenter(CommonApp.context.getString(R.string.text_text_copy))
    }

    /**
     * 单个保存 or 保存复制
     * @param view View
     */
    fun onSaveClick(binding: ActivityLinkExtractBinding, view: View) {
        // Users without VIP are sent to VipActivity instead. VIP users trigger downloadAllSelect
        // on the current page's fragment, and only the four ordinary fragment types have branches.
        if (!UserManager.getInstance().isVip) {
            VipActivity.start(this, "提取-保存-会员页")
            return
        }
        val fragment = fragmentMap[binding.downloadVp.currentItem]
        when (fragment) {
            is VideoDownloadFragment -> {
                fragment.downloadAllSelect()
            }
            is ImageDownloadFragment -> {
                fragment.downloadAllSelect()
            }
            is AudioDownloadFragment -> {
                fragment.downloadAllSelect()
            }
            is TextDownloadFragment -> {
                fragment.downloadAllSelect()
            }
        }
    }
    /**
     * 链接提取
     * @param view View
     */
    fun onExtractClick(binding: ActivityLinkExtractBinding, view: View) {
        // The guards run in order: a request already pending, then no connection, then an empty
        // link after FileUtils.filterUrl. Each of the last two shows a toast.
        if (loadingWithNoProgressDialog != null) return
        if (!NetworkUtils.isConnected()) {
            ToastUtil.showCustomTextCenter(getString(R.string.tips_network_error))
            return
        }
        val link = FileUtils.filterUrl(binding.inputEt.text.toString())
        if (TextUtils.isEmpty(link)) {
            ToastUtil.showCustomTextCenter(getString(R.string.tips_link_error))
            return
        }
        // The dialog field is assigned before the request starts, so the dataFlow collector and
        // the timeout collector can find it.
        loadingWithNoProgressDialog = LoadingWithNoProgressDialog(this)
        loadingWithNoProgressDialog!!.setMessage(getString(R.string.message_extract_1))
        XPopup.Builder(this)
            .moveUpToKeyboard(false)
            .enableDrag(false)
            .dismissOnTouchOutside(false)
            .dismissOnBackPressed(false)
            .isDestroyOnDismiss(true)
            .hasShadowBg(false)
            .isViewMode(true)
            .asCustom(loadingWithNoProgressDialog)
            .show()
        // Starts stage 1; later stages come only from serverTimeOutFlow.
        viewModel.removeWM(link , 1)

    }

     /**
      * Same pager, indicator and callback setup as initAdapter, using yTabNames and the YouTube
      * fragment types. Changes to one builder usually belong in both.
      */
     fun initYouTubeAdapter() {
        Log.i(TAG, "initAdapter")
        fragmentMap.clear()

        val pBinding = getBinding() ?: return

        pBinding.downloadVp.adapter =  object : FragmentStateAdapter(this) {

            override fun getItemCount(): Int {
                return yTabNames.size
            }

            override fun createFragment(position: Int): Fragment {
                Log.i(TAG, "yTabNames[$position] = ${yTabNames[position]}")
                var tempFragment: BaseDownloadFragment<*, *>? = null
                when (yTabNames[position]) {
                    "视频" -> {
                        Log.i(TAG, "crate VDownloadFragment")
                        // Video and image pages get the title, cover and their list. Audio and
                        // subtitle pages get the title and their list.
                        tempFragment = VDownloadFragment.create(viewModel.dataFlow.value.yTitle, viewModel.dataFlow.value.yCover,viewModel.dataFlow.value.yVideos)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    "图片" -> {
                        tempFragment = IDownloadFragment.create(viewModel.dataFlow.value.yTitle, viewModel.dataFlow.value.yCover,viewModel.dataFlow.value.yImages)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    "音频" -> {
                        tempFragment = ADownloadFragment.create(viewModel.dataFlow.value.yTitle, viewModel.dataFlow.value.yAudios)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "保存")
                    }
                    else -> {
                        Log.i(TAG, "crate TextDownloadFragment")
                        tempFragment = TDownloadFragment.create(viewModel.dataFlow.value.yTitle, viewModel.dataFlow.value.yTexts)
                        fragmentMap[position] = tempFragment
                        selectMap[position] = false
                        saveStatusMap[position] = SaveStatus(false, "复制")
                    }
                }
                return tempFragment
            }
        }


        // sp指示器
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return yTabNames.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return DownloadPagerIndicator(context)
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView = DownloadPagerTitleView(context)

                simplePagerTitleView.text = yTabNames[index]
                simplePagerTitleView.setOnClickListener {
                    if (abs(index - pBinding.downloadVp.currentItem) == 1) {
                        pBinding.downloadVp.currentItem = index
                    } else {
                        pBinding.downloadVp.setCurrentItem(index, false)
                    }
                }

                return simplePagerTitleView
            }

        }
        pBinding.magicIndicator.navigator = commonNavigator
        pBinding.downloadVp.isUserInputEnabled = false

        pageChangeCallback?.let { pBinding.downloadVp.unregisterOnPageChangeCallback(it) }
        val callback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)

                if (fragmentMap[pBinding.downloadVp.currentItem] != null) {
                    if (selectMap[pBinding.downloadVp.currentItem] == true) {
                        pBinding.selectIv.setImageResource(R.mipmap.icon_agree_select)
                    } else {
                        pBinding.selectIv.setImageResource(R.mipmap.icon_choose_nor)
                    }


                    val barStatus = saveStatusMap[pBinding.downloadVp.currentItem]
                    if (barStatus != null) {
                        pBinding.saveTv.text = barStatus.text
                        pBinding.saveTv.isEnabled = barStatus.enable
                        pBinding.saveTv.alpha = if (barStatus.enable) {
                            1f
                        } else {
                            0.5f
                        }
                    }
                }

            }
        }
        pageChangeCallback = callback
        pBinding.downloadVp.registerOnPageChangeCallback(callback)

        pBinding.downloadVp.offscreenPageLimit = yTabNames.size
        pBinding.downloadVp.setCurrentItem(viewModel.getNotNullPosition(), false)
    }

    /**
     * 检测网络是否可用，不可用，则提示
     */
    fun checkNetwork() = launch {
        flow<Boolean> {
            emit(NetworkUtils.isNetworkConnectedToGoogle())
        }
            .flowOn(Dispatchers.IO)
            .collectLatest {
                val pBinding = getBinding() ?: return@collectLatest
                if (it) {
                    // 网络可用
                    pBinding.tipsTv.setTextColor(Color.parseColor("#696E78"))
                } else {
                    // 网络不可用
                    pBinding.tipsTv.setTextColor(Color.parseColor("#EC2929"))
                }
            }
    }

    private fun refreshDownloadListCount(downloadedCount: Int) {
        if (getBinding() == null) return
        // A positive count shows the badge with that number; zero or a negative count hides it.
        if (downloadedCount > 0) {
            // 有已下载数据
            getBinding()!!.downloadListTv.visibility = View.VISIBLE
            getBinding()!!.downloadListTv.text = downloadedCount.toString()
        } else {
            getBinding()!!.downloadListTv.visibility = View.GONE
        }

    }

    /**
     * 开始填充数据
     */
    override fun bindViewAndData(savedInstanceState: Bundle?) {
        // Puts the link from the intent into inputEt when it is not empty. It then clicks extract
        // after 300 ms even when the link is empty, and onExtractClick then shows the link-error
        // toast. Finally it sets the download badge from DownloadViewModel's current list size.
        val binding = getBinding() ?: return
        val intent = getIntent()
        if (intent != null) {
            val link = intent.getStringExtra("target_link")
            Log.i(TAG, "link = $link")
            if (!TextUtils.isEmpty(link)) {
                binding.inputEt.setText(link)
            }
            binding.extractTv.postDelayed({
                binding.extractTv.performClick()
            }, 300)
        }

        // 刷新下载列表数据
        refreshDownloadListCount(DownloadViewModel.getInstance().dataFlow.value.size)
    }

    /**
     * 是否在下载，刷新下载按钮
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun downloadItemSelectEvent(event: DownloadItemSelectEvent) {
        // A fragment reports its save state by posting its own class. The state is stored for
        // every position whose fragment has exactly that class, and saveTv is updated only when
        // the visible page has that class. Example: on page 0 (video), an event for
        // ImageDownloadFragment changes saveStatusMap[1] only, and the bar shows it when the user
        // opens page 1.
        val binding = getBinding() ?: return
        for ((index, value) in fragmentMap) {
            if (value.javaClass == event.type) {
                saveStatusMap[index] = SaveStatus(event.enable, event.text)
                val fragment = fragmentMap[binding.downloadVp.currentItem]

                if (fragment?.javaClass == value.javaClass) {
                    binding.saveTv.text = event.text
                    binding.saveTv.isEnabled = event.enable
                    binding.saveTv.alpha = if (event.enable) {
                        1f
                    } else {
                        0.5f
                    }
                }
            }
        }
    }

    /**
     * 请求链接提取
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun fillLinkTextEvent(event: FillLinkTextEvent?) {
        // Fills inputEt with the link from the event and starts extraction after the same 300 ms
        // delay used in bindViewAndData.
        val binding = getBinding() ?: return
        if (event != null) {
            binding.inputEt.setText(event.link)
            binding.extractTv.postDelayed({
                binding.extractTv.performClick()
            }, 300)
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshDownloadListCountEvent(event: DownloadListCountEvent) {
        refreshDownloadListCount(event.count)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectAllEvent(event: SelectAllEvent) {
        // Stores the all-selected flag for the position whose fragment class equals event.type,
        // and sets selectIv from event.select.
        val binding = getBinding() ?: return
        for ((key, value) in fragmentMap) {
            if (value != null && value.javaClass == event.type) {
                selectMap[key] = event.select
                if (event.select) {
                    binding.selectIv.setImageResource(R.mipmap.icon_agree_select)
                } else {
                    binding.selectIv.setImageResource(R.mipmap.icon_choose_nor)
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    /**
     * The closing transition from AnimUtil runs after the activity is marked finished.
     */
    override fun finish() {
        super.finish()
        AnimUtil.closeActivity(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun offlineCheck(event: OfflineCheckedEvent?) {

        // The dialog is shown on whichever activity is on top of the stack, and only if that
        // activity is not finishing or destroyed. Confirming stops every download in this screen,
        // finishes it, and posts ForcedOffLineEvent(false).
        val activity = BaseApplication.instance.getActivityStackManager().getCurrentActivity()
        if (!activity.isFinishing && !activity.isDestroyed) {
            DialogUtils.showConfirmNoCloseDialog(
                activity,
                ContextCompat.getDrawable(this, R.mipmap.no_success_icon),
                "退出登录",
                "已在其他设备登录",
                "确定") {
                stopAllDownloading()
                finish()
                EventBus.getDefault().post(ForcedOffLineEvent(false))
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 检测网络
        checkNetwork()
    }

    /**
     * 停止所有的下载请求
     */
    fun stopAllDownloading() {
        // Calls stopAllDownloading on every created fragment except the two text types, which have
        // no branch here.
        for ((_, value) in fragmentMap) {
            when (value) {
                is VideoDownloadFragment -> {
                    value.stopAllDownloading()
                }
                is ImageDownloadFragment -> {
                    value.stopAllDownloading()
                }
                is AudioDownloadFragment -> {
                    value.stopAllDownloading()
                }

                is VDownloadFragment -> {
                    value.stopAllDownloading()
                }
                is IDownloadFragment -> {
                    value.stopAllDownloading()
                }
                is ADownloadFragment -> {
                    value.stopAllDownloading()
                }
            }
        }
    }

    /**
     * Fills the YouTube header. The cover loads through Glide with a placeholder only when its URL
     * is not empty. A null title is shown as an empty string. getyDuration() is multiplied by 1000
     * before secToTime; for example, 125 becomes 125000.
     */
    private fun setYouTubeHead() {
        val binding = getBinding() ?: return
        val youtubeCover = viewModel.dataFlow.value.yCover
        if (!TextUtils.isEmpty(youtubeCover)) {
            Glide.with(this).asBitmap().load(youtubeCover).placeholder(R.mipmap.icon_image_place).into(binding.iconIv)
        }
        val title = viewModel.dataFlow.value.yTitle
        var year = title
        if (title == null) {
            year = ""
        }

        binding.durationTv.text = TimeUtil.secToTime(viewModel.dataFlow.value.getyDuration()*1000)
        binding.contentEt.setText(year)
    }

}
