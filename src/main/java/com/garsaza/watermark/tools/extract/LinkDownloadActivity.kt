/*
 * Shows the shared download list and lets the user start, pause or delete downloads, one item or
 * in batches. Items come from the DownloadViewModel instance: its dataFlow feeds the adapter and
 * the empty view, and downloadStatusFlow refreshes single rows. Batch delete is a mode kept in the
 * adapter's type field, 2 while selecting and 1 otherwise, and the top bar buttons are swapped to
 * match. EventBus carries the delete request and the mode changes, so the bottom delete bar slides
 * in or out from one place. The activity registers on EventBus in onCreate and unregisters in
 * onDestroy.
 */
package com.garsaza.watermark.tools.extract

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.BaseViewModel
import com.garsaza.watermark.base.kt.BaseViewModelActivity
import com.garsaza.watermark.base.kt.ext.dp
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.databinding.ActivityLinkDownloadBinding
import com.garsaza.watermark.dialog.ConfirmDialogMark
import com.garsaza.watermark.event.DownloadListDeleteEvent
import com.garsaza.watermark.event.DownloadListDeleteModeEvent
import com.garsaza.watermark.tools.extract.adapter.DownloadListAdapter
import com.garsaza.watermark.tools.extract.adapter.DownloadListAdapterListener
import com.garsaza.watermark.tools.extract.model.DownloadViewModel
import com.garsaza.watermark.tools.extract.view.ActionAttachPopupView
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.ToastUtil
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.flow.collectLatest
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LinkDownloadActivity : BaseViewModelActivity<ActivityLinkDownloadBinding,BaseViewModel>() {

    /**
     * Taken from getInstance instead of being built here, so the list and its flows are the ones
     * the view model holds, not a copy owned by this screen.
     */
    private val viewM = DownloadViewModel.getInstance()


    /**
     * Stays null until initView builds it. Every later use, through !!, depends on initView having
     * run first.
     */
    var adapter: DownloadListAdapter? = null

    /**
     * Guards the popup actions: with an empty list it shows a one second bottom toast and returns
     * false, so the action is skipped.
     */
    private fun checkHasData() : Boolean{
        if (viewM.dataFlow.value.isEmpty()){
            ToastUtil.showCustomTextBottom(getString(R.string.fragment_no_download_works),1000)
            return false
        }
        return true
    }

    /**
     * Pushes the list's current value into the adapter at once. The empty layout shows only for a
     * zero-size list, and the collector in initView keeps both current after that.
     */
    override fun bindViewAndData(savedInstanceState: Bundle?) { launch {
        viewM.dataFlow.value.let {
            Log.d("IDownloadFragment", "dataFlow.size = ${it.size}")
            adapter!!.submitList(it)
            binding.worksEmptyLayout.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
        }
    } }

    /**
     * Runs on the main thread when the delete bar is tapped. It does anything only in selection
     * mode (type 2) and with at least one item selected.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun deleteEvent(event: DownloadListDeleteEvent?) {
        if (adapter?.type == 2) {
            // Copies the selection, so the list handed to deleteDownloadList stays the same even
            // if the adapter's selection changes while the dialog is open.
            val selects = ArrayList(adapter!!.selects)
            if (selects.isNotEmpty()) {
                val dialog = ConfirmDialogMark(this)
                dialog.setTitle(getString(R.string.download_sure_delete))
                // After the deletion it leaves selection mode: the top bar is restored, and a
                // false mode event closes the delete bar.
                dialog.setConfirm { launch { viewM.deleteDownloadList(selects)
                    adapter!!.type = 1
                    binding?.let {
                        it.deleteCancel.visibility = View.GONE
                        it.actionIv.visibility = View.VISIBLE
                        it.selectAll.visibility = View.GONE
                        it.backCloseIV.visibility = View.VISIBLE
                    }
                    EventBus.getDefault().post(DownloadListDeleteModeEvent(false, 0))
                } }

                // Back press and outside taps are turned off, so the dialog closes only through
                // its own buttons.
                val popupView = XPopup.Builder(this@LinkDownloadActivity)
                    .hasStatusBarShadow(false)
                    .hasNavigationBar(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(true).asCustom(dialog)
                popupView.show()
            }
        }
    }

    /**
     * Sets the delete bar from the mode event. In delete mode a size of 0 hides the counter and a
     * size of 3 shows "3". Otherwise the bar closes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun initDeleteLayout(event: DownloadListDeleteModeEvent) {
        binding?.let {
            if (event.isDeleteModel){
                if (event.size == 0) {
                    it.deleteNum.visibility = View.GONE
                } else {
                    it.deleteNum.text = event.size.toString()
                    it.deleteNum.visibility = View.VISIBLE
                }

                // Opens only while the bar is GONE, so repeat events during a selection update the
                // counter without playing the slide-in again.
                if (it.editDeleteLayout.visibility == View.GONE) {
                    openDeleteLayout()
                }

            }else{
                // Closes only while the bar is VISIBLE, which keeps a second exit event from
                // animating a hidden bar.
                if (it.editDeleteLayout.visibility == View.VISIBLE) {
                    closeDeleteLayout()
                }
            }
        }
    }

    /**
     * Slides the bar down by 109dp and fades it out together over 300 ms.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun closeDeleteLayout() {
        binding.let {
            val translationY = ObjectAnimator.ofFloat(it.editDeleteLayout, "translationY", 0f, 109.dp().toFloat())
            translationY.duration = 300
            translationY.interpolator = DecelerateInterpolator()

            val alpha = ObjectAnimator.ofFloat(it.editDeleteLayout, "alpha", 1f, 0f)
            alpha.duration = 300
            alpha.interpolator = DecelerateInterpolator()

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(translationY, alpha)
            animatorSet.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                // The bar becomes GONE only after the animation ends. Hiding it sooner would cut
                // the slide-out, and the VISIBLE check in initDeleteLayout still sees it as open
                // until then.
                override fun onAnimationEnd(animation: Animator) {
                    it.editDeleteLayout.visibility = View.GONE
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
            animatorSet.start()
        }
    }

    /**
     * The reverse of closeDeleteLayout: the bar starts 109dp lower, fully transparent, and rises
     * to 0 while fading in.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun openDeleteLayout() {
        binding?.let {
            // Made visible before the animation starts, because a GONE view would not draw the
            // slide-in.
            it.editDeleteLayout.visibility = View.VISIBLE
            val translationY = ObjectAnimator.ofFloat(
                it.editDeleteLayout,
                "translationY",
                109.dp().toFloat(),
                0f
            )
            translationY.duration = 300
            translationY.interpolator = DecelerateInterpolator()

            val alpha = ObjectAnimator.ofFloat(it.editDeleteLayout, "alpha", 0f, 1f)
            alpha.duration = 300
            alpha.interpolator = DecelerateInterpolator()

            val animatorSet = AnimatorSet()
            animatorSet.playTogether(translationY, alpha)
            animatorSet.start()
        }
    }

    override fun initView() {
        binding?.let {
            it.backCloseIV.setOnClickListener{
                finish()
            }

            // Tapping the bar posts a request. The request is handled in deleteEvent, which checks
            // the mode and the selection.
            it.editDeleteLayout.setOnClickListener{
                EventBus.getDefault().post(DownloadListDeleteEvent())
            }

            // Leaves selection mode the same way deleteCancel and a finished batch delete do: type
            // 1, normal top bar and a false mode event.
            it.closeDeleteIv.setOnClickListener{ _ ->
                adapter!!.type = 1
                it.deleteCancel.visibility = View.GONE
                it.actionIv.visibility = View.VISIBLE
                it.selectAll.visibility = View.GONE
                it.backCloseIV.visibility = View.VISIBLE
                EventBus.getDefault().post(DownloadListDeleteModeEvent(false, 0))
            }

            // Select-all has effect only in selection mode (type 2).
            it.selectAll.setOnClickListener {
                if (adapter?.type == 2)
                    adapter!!.selectAll()
            }

            it.deleteCancel.setOnClickListener { _ ->
                adapter?.type = 1
                it.deleteCancel.visibility = View.GONE
                it.actionIv.visibility = View.VISIBLE
                it.selectAll.visibility = View.GONE
                it.backCloseIV.visibility = View.VISIBLE
                EventBus.getDefault().post(DownloadListDeleteModeEvent(false, 0))
            }

            // Opens the actions popup anchored to attachBaseV. Each action checks first that the
            // list has items.
            it.actionIv.setOnClickListener { _ ->
                val attachAnchorV = ActionAttachPopupView(this)
                attachAnchorV.setListener(object : ActionAttachPopupView.ActionListener{
                    override fun onStartAll() {
                        if (checkHasData())
                            viewM.startAll()
                    }

                    override fun onPauseAll() {
                        if (checkHasData())
                            viewM.stopAllDownloading()
                    }

                    // Enters selection mode: type 2, the cancel and select-all buttons shown, and
                    // a mode event with size 0 that opens the bar with no counter.
                    override fun onDeleteBatch() {
                        if (checkHasData()){
                            it.deleteCancel.visibility = View.VISIBLE
                            it.actionIv.visibility = View.GONE
                            it.selectAll.visibility = View.VISIBLE
                            it.backCloseIV.visibility = View.GONE

                            adapter!!.type = 2
                            EventBus.getDefault().post(DownloadListDeleteModeEvent(true, 0))
                        }
                    }

                })
                val popupView = XPopup.Builder(this)
                    .isDestroyOnDismiss(true)
                    .atView(it.attachBaseV)
                    .isCenterHorizontal(false)
                    .hasShadowBg(false)
                    .asCustom(attachAnchorV)
                popupView.show()
                }



            adapter = DownloadListAdapter(this)
            adapter!!.setListener(object : DownloadListAdapterListener{
                // The row callbacks pass positions. The item is taken from the adapter's
                // currentList at the moment of the call.
                override fun onStart(position: Int) {
                    viewM.startDownload(adapter!!.currentList[position])
                }

                override fun onPause(position: Int) {
                    viewM.stopDownload(adapter!!.currentList[position])
                }

                override fun onDelete(position: Int) {
                    val dialog = ConfirmDialogMark(this@LinkDownloadActivity)
                    dialog.setTitle(getString(R.string.message_download_delete_tips))
                    // The item is looked up by position only when the user confirms.
                    dialog.setConfirm { launch { viewM.deleteDownloadList(adapter!!.currentList[position]) } }

                    val popupView = XPopup.Builder(this@LinkDownloadActivity)
                        .hasStatusBarShadow(false)
                        .hasNavigationBar(false)
                        .dismissOnTouchOutside(false)
                        .dismissOnBackPressed(false)
                        .isDestroyOnDismiss(true)
                        .hasShadowBg(true).asCustom(dialog)
                    popupView.show()

                }
            })

            it.downloadRv.adapter = adapter
            it.downloadRv.layoutManager = LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false)

            // collectLatest drops the handling of an older list when a newer one arrives, so the
            // adapter and empty view end on the latest value.
            flowLaunch {
                viewM.dataFlow.collectLatest {
                    Log.d("IDownloadFragment", "dataFlow.size = ${it.size}")
                    adapter!!.submitList(it)
                    binding.worksEmptyLayout.visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
                }
            }

            flowLaunch {
                viewM.downloadStatusFlow.collectLatest {
                    // Finds the row by equality in the current list and refreshes only that row.
                    // An item no longer in the list gives -1 and is skipped.
                    val position = viewM.dataFlow.value.indexOf(it)
                    if (position >= 0)
                        adapter!!.updateDownloadStatus(position)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this).transparentBar().statusBarDarkFont(false,0.7f).navigationBarEnable(false).init()
        // Guarded because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        const val TAG = "TAG"
        @JvmStatic
        fun startActivity(activity: Activity){
            val intent = Intent(activity, LinkDownloadActivity::class.java)
            activity.startActivity(intent)
            AnimUtil.startActivity(activity)
        }
    }
}
