/*
 * Shows the video formats handed to this screen and lets the user download, pause, copy the link
 * of, or play each one. create() packs the title, cover and format list into the arguments.
 * bindViewAndData reads them back, keeps the mp4 and webm entries as DownBean rows, and gives them
 * to the view model. initView wires adapter callbacks to view model calls by position and feeds
 * the view model's two flows into the adapter. Playing looks up the saved work record for the file
 * on the database dispatcher and opens the player with it.
 */
package com.garsaza.watermark.tools.extract.fragment.youtube

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.VideoBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentVDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.video.VideoPlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.youtube.VDownloadAdapter
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.model.VideoDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.vip.VipActivity
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class VDownloadFragment : BaseDownloadFragment<FragmentVDownloadBinding, VideoDownloadViewModel>() {
    /**
     * Set in initView. The listener and both flow collectors read it with !!, so they depend on
     * initView having assigned it first.
     */
    private var yAdapter: VDownloadAdapter? = null


    override fun initView(view: View) {
        with(binding) {
            yAdapter = VDownloadAdapter()
            yAdapter!!.setListener(object : DownloadAdapterListener {
                override fun onStart(position: Int) {
                    // Non-VIP users go to the VIP page and no download starts. VIP users must
                    // first pass the write-video permission check, and only then does the view
                    // model start the download at that position.
                    if (!UserManager.getInstance().isVip) {
                        VipActivity.start(requireActivity(), "ytb-保存-会员页")
                    } else {
                        FunctionUtil.getWriteVideoPermission(
                            activity
                        ) {
                            viewModel.startDownload(position)
                        }
                    }
                }

                override fun onCopyLink(position: Int) {
                    viewModel.copyLink(position)
                }

                override fun onPause(position: Int) {
                    viewModel.stopDownload(position)
                }

                override fun onPlay(position: Int) {
                    Log.i("VDownloadFragment", "onPlay 000")
                    activity?.apply {
                        launch {
                            Log.i("VDownloadFragment", "onPlay 111")
                            // Reads the current snapshot of dataFlow, so position must index the
                            // same list the adapter was last given.
                            val item = viewModel.dataFlow.value[position]
                            // The query runs on DBDispatchers.DB and filters by the current user
                            // id, Type equal to 2 and Path equal to the item's filePath. The first
                            // match is wrapped in VideoBean and serialized to JSON; with no match
                            // the block yields null.
                            val dbResult = withContext(DBDispatchers.DB) {
                                //查询作品记录
                                DbHelper.getInstance(BaseApplication.instance)
                                    .search(
                                        UserManager.getInstance().id,
                                        WorkDBBean::class.java,
                                        WorkDBBeanDao.Properties.Type.eq(2),
                                        WorkDBBeanDao.Properties.Path.eq(item.filePath)
                                    ).let {
                                        if (it.isNotEmpty()) {
                                            Log.i("VDownloadFragment", "onPlay 222")
                                            return@withContext GsonUtils.toJsonString(VideoBean(it[0]))
                                        }
                                    }
                                return@withContext null
                            }
                            // TextUtils.isEmpty is true for null, so when no record matched,
                            // tapping play does nothing.
                            if (!TextUtils.isEmpty(dbResult)) {
                                val intent = Intent(this@apply, VideoPlayerActivity::class.java)
                                intent.putExtra(
                                    "bean_json",
                                    dbResult
                                )
                                // The player receives the record JSON under bean_json and is told
                                // not to offer deletion.
                                intent.putExtra(
                                    "can_delete",
                                    false
                                )
                                Log.i("VDownloadFragment", "onPlay 333")
                                startActivity(intent)
                                AnimUtil.startActivity(this@apply)
                            }
                        }
                    }
                }
            })
            yContentRv.adapter = yAdapter
            // The fixed-size hint tells RecyclerView that item changes do not resize the list view
            // itself.
            yContentRv.setHasFixedSize(true)
            yContentRv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

            flowLaunch {
                // collectLatest cancels handling of an older list when a newer one arrives, and
                // setList replaces the adapter's whole list.
                viewModel.dataFlow.collectLatest {
                    Log.i("VideoDownloadFragment", "dataFlow.size = ${it.size}")
                    yAdapter!!.setList(it)
                }
            }
            flowLaunch {
                // Each emission is a row index. Only that row is refreshed, and the log reads the
                // status of the same index from dataFlow.
                viewModel.downloadStatusFlow.collectLatest {
                    Log.i("VDownloadFragment", "viewModel.dataFlow.value[$it].downloadStatus = ${viewModel.dataFlow.value[it].downloadStatus}")
                    yAdapter!!.updateDownloadStatus(it)
                }
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        with(binding) {
            val downBean = arrayListOf<DownBean>()
            val title = arguments?.getString("title")
            val cover = arguments?.getString("cover")
            // Rebuilds the list from the JSON string stored by create(), using a TypeToken so the
            // generic element type is kept. If data is null, downBean stays empty.
            val data = GsonUtils.fromJson<List<RemoveResponse.YouTubeData>>(
                arguments?.getString("data"), object : TypeToken<List<RemoveResponse.YouTubeData>>() {}.type
            )
            data?.forEach {
                // Only mp4 and webm entries become rows. For example, entries typed mp4, webm and
                // m4a give two rows, each sharing the same title and cover.
                if (it.type == "mp4" || it.type == "webm") {
                    downBean.add(DownBean.newYVideoBean(true, title, cover, it.quality, it.qualityEXT, it.type, it.hasAudio, it.size, it.url, it.audioUrl, it.audioSize))
                }
            }
            Log.i("VideoDownloadFragment", "bindViewAndData")
            // With no usable formats, the empty layout is shown and the view model is never given
            // data.
            if (downBean.isEmpty()) {
                downloadEmptyLayout.visibility = View.VISIBLE
                yContentLayout.visibility = View.GONE
            } else {
                downloadEmptyLayout.visibility = View.GONE
                yContentLayout.visibility = View.VISIBLE
                viewModel.setData(downBean)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(title: String, cover: String, data: List<RemoveResponse.YouTubeData>): VDownloadFragment {
            val fragment = VDownloadFragment()
            val bundle = Bundle()
            bundle.putString("data", GsonUtils.toJsonString(data))
            bundle.putString("title", title)
            bundle.putString("cover", cover)
            fragment.arguments = bundle
            return fragment
        }
    }
}
