/*
 * Shows a two-column grid of videos passed in as a JSON argument, where the user can select,
 * download, pause, copy the link of and play each one. `create` serializes the video list into the
 * fragment arguments. `bindViewAndData` turns that list back into `DownBean` items and hands them
 * to the view model, or shows the empty layout if there are none. `initView` routes adapter
 * callbacks to view-model calls and collects the view-model flows. Those flows refresh the adapter
 * and post selection state over EventBus for the host screen.
 */
package com.garsaza.watermark.tools.extract.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.VideoBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentVideoDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.video.VideoPlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.VideoDownloadAdapter
import com.garsaza.watermark.tools.extract.model.VideoDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.utils.UIUtil
import com.garsaza.watermark.widget.decoration.GridItemDecoration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus

class VideoDownloadFragment :
    BaseDownloadFragment<FragmentVideoDownloadBinding, VideoDownloadViewModel>() {
    /**
     * Created in `initView`; the flow collectors dereference it with `!!`, so they rely on
     * `initView` having run first.
     */
    private var adapter: VideoDownloadAdapter? = null
    companion object {
        const val TAG = "VideoDownloadFragment"
        @JvmStatic
        fun create(data: List<RemoveResponse.Video>): VideoDownloadFragment {
            val fragment = VideoDownloadFragment()
            val bundle = Bundle()
            // Stored as a JSON string under "data"; `bindViewAndData` reads the same key back with
            // a matching `TypeToken`.
            bundle.putString("data", GsonUtils.toJsonString(data))
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        adapter = VideoDownloadAdapter().apply {
            listener = object : DownloadAdapterListener {
                override fun onSelect(position: Int) {
                    viewModel.select(position)
                }

                override fun onStart(position: Int) {
                    // The download is requested only inside the permission callback, so nothing
                    // starts unless that callback is invoked.
                    FunctionUtil.getWriteVideoPermission(activity) {
                        viewModel.startDownload(position)
                    }
                }

                override fun onPause(position: Int) {
                    viewModel.stopDownload(position)
                }

                override fun onCopyLink(position: Int) {
                    viewModel.copyLink(position)
                }

                override fun onPlay(position: Int) {
                    activity?.apply {
                        launch {
                            // The position indexes the current `dataFlow` value, so it has to
                            // match the list last pushed to the adapter.
                            val bean: DownBean = viewModel.dataFlow.value[position]
                            // Find the saved work record for this file so the player can open it
                            val bean_json = withContext(DBDispatchers.DB) {
                                // The lookup runs on the DB dispatcher. It searches the current
                                // user's records for a type-2 work whose path equals this item's
                                // file path.
                                run {
                                    val list = DbHelper.getInstance(BaseApplication.instance)
                                        .search(
                                            UserManager.getInstance().id,
                                            WorkDBBean::class.java,
                                            WorkDBBeanDao.Properties.Type.eq(2),
                                            WorkDBBeanDao.Properties.Path.eq(bean.filePath)
                                        )
                                    var json: String? = null
                                    // Only the first match is used; an empty result leaves `json`
                                    // null.
                                    if (list!!.isNotEmpty()) json = GsonUtils.toJsonString(VideoBean(list[0]))
                                    return@withContext json
                                }
                            }
                            // With no matching record, nothing opens. When a record exists, the
                            // player gets it as JSON with deletion turned off.
                            if (!TextUtils.isEmpty(bean_json)) {
                                val intent = Intent(this@apply, VideoPlayerActivity::class.java)
                                intent.putExtra("bean_json", bean_json)
                                intent.putExtra("can_delete", false)
                                startActivity(intent)
                                AnimUtil.startActivity(this@apply)
                            }
                        }
                    }

                }
            }
        }
        binding.contentRv.run {
            setAdapter(this@VideoDownloadFragment.adapter)
            setHasFixedSize(true)
            setLayoutManager(GridLayoutManager(activity, 2))
            // 20 dp is converted to pixels for the first two spacing arguments of the decoration.
            addItemDecoration(GridItemDecoration(UIUtil.dip2px(activity, 20.0), UIUtil.dip2px(activity, 20.0), 0))
        }
        flowLaunch {
            // `collectLatest` drops an unfinished update when a newer list arrives. Each list
            // replaces the adapter contents and reapplies the view model's selection, then asks
            // the view model to select everything.
            viewModel.dataFlow.collectLatest {
                Log.i(TAG, "dataFlow.size = " + it.size)
                adapter!!.setList(it)
                adapter!!.setSelectItems(viewModel.selectItems)
                selectAll()
            }
        }
        flowLaunch {
            viewModel.statusFlow.collectLatest {
                // Status and download-status updates go to the adapter separately from list
                // changes, so progress can refresh without a full `setList`.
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
                // Each select-all change is posted tagged with this fragment's class, so receivers
                // can tell which fragment it came from.
                EventBus.getDefault().post(SelectAllEvent(this@VideoDownloadFragment::class.java, it))
            }
        }
        flowLaunch {
            viewModel.saveEnableFlow.collectLatest {
                // The save-enabled flag is posted along with the button label text.
                EventBus.getDefault().post(DownloadItemSelectEvent(this@VideoDownloadFragment::class.java, it, "保存"))
            }
        }

    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        val list : MutableList<DownBean> = mutableListOf()
        // A missing or unparsable argument that yields null leaves `list` empty and leads to the
        // empty-state branch.
        val data: List<RemoveResponse.Video>? = GsonUtils.fromJson(
            arguments?.getString("data"),
            object : TypeToken<List<RemoveResponse.Video>>() {}.getType()
        )
        data?.let {
            for (bean in data) {
                // Each response video maps field by field to a `DownBean` in the same order, so
                // grid positions match the argument list.
                val downBean = DownBean.newVideoBean(
                    bean.needLadder,
                    bean.cover,
                    bean.video,
                    bean.video_hd,
                    bean.type,
                    bean.duration,
                    bean.title,
                    bean.quality
                )
                list.add(downBean)
            }
        }
        Log.i(TAG,"bindViewAndData")
        // On an empty list, the grid is hidden and `setData` is never called, so the view-model
        // flows keep their initial values.
        if(list.isEmpty()){
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.contentRv.visibility = View.GONE
        }else{
            binding.downloadEmptyLayout.visibility = View.GONE
            viewModel.setData(list)
        }

    }

    override fun selectAll() {
        // The selection logic lives in the view model; the adapter sees the result through
        // `dataFlow` and `statusFlow`.
        viewModel.selectAll()
    }

    override fun unSelectAll() {
        viewModel.unSelectAll()
    }

    override fun downloadAllSelect() {
        // Batch downloads go through the same write-video permission check as single starts.
        FunctionUtil.getWriteVideoPermission(activity) {
            viewModel.downloadAllSelect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
