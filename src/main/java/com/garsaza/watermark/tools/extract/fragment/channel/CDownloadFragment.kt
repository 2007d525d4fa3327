/*
 * Shows a two-column grid of channel videos that can be downloaded, built from a JSON list passed
 * in the fragment arguments. The companion create method stores that list under the "data" key.
 * bindViewAndData parses it into DownBean items and hands them to the view model, or shows the
 * empty layout when there are none. initView sets up the adapter, whose callbacks forward each
 * action to the view model. It then starts collectors on the view model's flows: these refresh the
 * adapter, post select-all and save-enable events on EventBus tagged with this fragment's class,
 * and show a limit dialog, at most one at a time.
 */
package com.garsaza.watermark.tools.extract.fragment.channel

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.VideoBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentVideoDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.dialog.ImageConfirmDialog
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.video.VideoPlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.VideoDownloadAdapter
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.model.VideoDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.utils.UIUtil
import com.garsaza.watermark.vip.VipActivity
import com.garsaza.watermark.widget.decoration.GridItemDecoration
import com.lxj.xpopup.XPopup
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.greenrobot.eventbus.EventBus

class CDownloadFragment : BaseDownloadFragment<FragmentVideoDownloadBinding, VideoDownloadViewModel>() {

    /**
     * Assigned at the start of initView, before any collector is launched, so the later adapter!!
     * calls inside the collectors find it set.
     */
    private var adapter: VideoDownloadAdapter? = null
    /**
     * Non-null only while a limit dialog exists. Its dismiss listener resets it to null, and
     * limitFlow emissions that arrive while it is set are dropped.
     */
    var confirmDialog: ImageConfirmDialog? = null

    override fun initView(view: View) {
        adapter = VideoDownloadAdapter().apply {
            setListener(object : DownloadAdapterListener {

                // Looks up the tapped item's file in the database and opens the player only if a
                // saved work record exists. If there is no match, the tap does nothing.
                override fun onPlay(position: Int) {
                    val activity = activity
                    if (activity != null){
                        activity.launch {
                            val data = viewModel.dataFlow.value
                            val downBean = data[position]
                            // look up the saved work for this file on the database dispatcher
                            val json = withContext(DBDispatchers.DB) {
                                // Searches the current user's records whose Type equals 2 and
                                // whose Path equals this item's filePath.
                                val list = DbHelper.getInstance(BaseApplication.instance)
                                    .search(
                                        UserManager.getInstance().getId(),
                                        WorkDBBean::class.java,
                                        WorkDBBeanDao.Properties.Type.eq(2),
                                        WorkDBBeanDao.Properties.Path.eq(downBean.filePath)
                                    )
                                if (list.isNotEmpty()) {
                                    // When several rows share the path, only the first is used.
                                    val item = list[0]
                                    val bean = VideoBean(item)
                                    GsonUtils.toJsonString(bean)
                                } else {
                                    null
                                }
                            }
                            // TextUtils.isEmpty also returns true for null, so the no-record
                            // branch above skips the player launch.
                            if (!TextUtils.isEmpty(json)) {
                                val intent = Intent(activity, VideoPlayerActivity::class.java)
                                intent.putExtra("bean_json", json)
                                // Passes can_delete as false, so the player receives the flag set
                                // to false when opened from this list.
                                intent.putExtra("can_delete", false)
                                activity.startActivity(intent)
                                AnimUtil.startActivity(activity)
                            }
                        }
                    }
                }

                override fun onCopyLink(position: Int) {
                    viewModel.copyLink(position)
                }

                override fun onPause(position: Int) {
                    viewModel.stopDownload(position)
                }

                override fun onSelect(position: Int) {
                    viewModel.select(position)
                }

                // The download only starts inside the permission callback, so nothing is queued
                // until the write permission step calls back.
                override fun onStart(position: Int) {
                   FunctionUtil.getWriteVideoPermission(activity) { viewModel.startDownload(position) }
                }
            })
        }
        binding.contentRv.setAdapter(adapter)
        binding.contentRv.setHasFixedSize(true)
        binding.contentRv.setLayoutManager(GridLayoutManager(activity, 2))
        // Adds 20dp spacing for the first two decoration arguments, with dip2px converting each to
        // pixels for the current density.
        binding.contentRv.addItemDecoration(
            GridItemDecoration(
                UIUtil.dip2px(activity, 20.0),
                UIUtil.dip2px(activity, 20.0),
                0
            )
        )

        flowLaunch {
            viewModel.limitFlow.collectLatest {
                // Makes repeated limit signals collapse into the dialog already showing. A new one
                // can appear only after the previous dialog is dismissed.
                if (confirmDialog != null) {
                    return@collectLatest
                }
                confirmDialog = ImageConfirmDialog(requireContext())
                confirmDialog!!.setOnDismissListener { confirmDialog = null }
                // There are three cases. A VIP at vip_level 3 gets a confirm button with no
                // action. Other VIPs get an upgrade button. Non-VIPs get an open button. The last
                // two both start VipActivity with the same source label.
                if (UserManager.getInstance().isVip()) {
                    if (UserManager.getInstance().getUser().vip_level == 3) {
                        confirmDialog!!.setTitle(getString(R.string.text_svip_limit))
                        confirmDialog!!.setMessage(getString(R.string.message_die))
                        confirmDialog!!.setConfirm(getString(R.string.text_vip_known))
                    } else {
                        confirmDialog!!.setTitle(getString(R.string.text_vip_limit))
                        confirmDialog!!.setMessage(getString(R.string.message_upgrade))
                        val string = getString(R.string.text_vip_upgrade)
                        confirmDialog!!.setConfirm(string) {
                            VipActivity.start(requireActivity(), "首页-微信视频号-会员页")
                        }
                    }
                } else {
                    confirmDialog!!.setTitle(getString(R.string.text_limit))
                    confirmDialog!!.setMessage(getString(R.string.message_open))
                    val string = getString(R.string.text_vip_open)
                    confirmDialog!!.setConfirm(string) {
                        VipActivity.start(requireActivity(), "首页-微信视频号-会员页")
                    }
                }
                // The cancel button is added in every case, with its text drawn in the
                // color_969696 resource.
                confirmDialog!!.setCancel(
                    getString(R.string.text_cancel),
                    ContextCompat.getColor(requireContext(), R.color.color_969696)
                )

                // The popup cannot be closed by the back key or by touching outside, only through
                // its buttons. isDestroyOnDismiss is set, so each emission builds a fresh dialog
                // instance.
                val builder = XPopup.Builder(requireContext())
                    .moveUpToKeyboard(false)
                    .enableDrag(false)
                    .dismissOnTouchOutside(false)
                    .dismissOnBackPressed(false)
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(true)
                builder.asCustom(confirmDialog).show()

                // After the dialog is shown, this posts a save-enabled event with true for this
                // fragment class.
                EventBus.getDefault().post(
                    DownloadItemSelectEvent(this@CDownloadFragment.javaClass, true, "保存")
                )
            }
        }

        flowLaunch {
            // Each new list replaces the adapter contents and reapplies the view model's selection
            // set. It then calls selectAll, so every data emission asks the view model to select
            // all items.
            viewModel.dataFlow.collectLatest {
                Log.i(TAG,"dataFlow.size = ${it.size}")
                adapter!!.setList(it)
                adapter!!.setSelectItems(viewModel.selectItems)
                selectAll()
            }
        }

        flowLaunch {
            // Status updates go straight to the adapter, which applies them to the items already
            // set from dataFlow.
            viewModel.statusFlow.collectLatest {
                adapter!!.updateStatus(it)
            }
        }

        flowLaunch {
            viewModel.downloadStatusFlow.collectLatest {
                adapter!!.updateDownloadStatus(it)
            }
        }

        flowLaunch {
            viewModel.selectAllFlow.collectLatest {
                // Tagging the event with this class lets receivers tell which download fragment
                // changed its select-all state.
                EventBus.getDefault().post(SelectAllEvent(this@CDownloadFragment.javaClass, it))
            }
        }
        flowLaunch {
            // Sends the current save-enabled value with the same "保存" label used by the limit
            // dialog's event.
            viewModel.saveEnableFlow.collectLatest {
                EventBus.getDefault().post(DownloadItemSelectEvent(this@CDownloadFragment.javaClass, it, "保存"))
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {

        val data: MutableList<DownBean> = ArrayList()
        // Reads back the JSON written by create. When the parse yields null, the loop below is
        // skipped and data stays empty.
        val videos: List<RemoveResponse.Video>? = GsonUtils.fromJson(
            arguments?.getString("data"),
            object : TypeToken<List<RemoveResponse.Video>>() {}.type
        )
        if (videos != null) {
            for (video in videos) {
                // Each video becomes a channel DownBean carrying its title, cover, hash, objectId
                // and objectNonceId.
                val bean = DownBean.newChannelVBean(
                    false,
                    video.title,
                    video.cover,
                    video.hash,
                    video.objectId,
                    video.objectNonceId
                )
                data.add(bean)
            }
        }
        Log.i("VideoDownloadFragment","bindViewAndData")
        // With no items, the empty layout is shown, the grid is hidden, and setData is never
        // called.
        if (data.isEmpty()) {
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.contentRv.visibility = View.GONE
        } else {
            binding.downloadEmptyLayout.visibility = View.GONE
            // setData is called only with a non-empty list. The grid's visibility is left as it is
            // here, and setting data drives the dataFlow collector in initView.
            viewModel.setData(data)
        }

    }

    override fun unSelectAll() {
        viewModel.unSelectAll()
    }
    override fun selectAll() {
        viewModel.selectAll()
    }
    override fun downloadAllSelect() {
        // Like onStart, the batch download of all selected items runs only from the permission
        // callback.
        FunctionUtil.getWriteVideoPermission(activity) { viewModel.downloadAllSelect() }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "VideoDownloadFragment"

        @JvmStatic
        fun create(data: List<RemoveResponse.Video>): CDownloadFragment {
            val ins = CDownloadFragment()
            val bundle = Bundle()
            bundle.putString("data", GsonUtils.toJsonString(data))
            ins.arguments = bundle
            return ins
        }
    }
}
