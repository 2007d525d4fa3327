/*
 * Shows a two-column grid of downloadable images, built from a JSON list carried in the fragment
 * arguments. create serializes the list under the "data" key, and bindViewAndData parses it back
 * into DownBean items for the view model or shows the empty layout. initView connects the adapter
 * callbacks to view model actions. It also collects the view model's flows to refresh the adapter
 * and to post EventBus events for the hosting screen. Single and batch downloads start only inside
 * the write-image permission callback.
 */
package com.garsaza.watermark.tools.extract.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.ImageBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentImageDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.image.ImagePlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.ImageDownloadAdapter
import com.garsaza.watermark.tools.extract.model.ImageDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.utils.UIUtil
import com.garsaza.watermark.widget.decoration.GridItemDecoration
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest
import org.greenrobot.eventbus.EventBus

class ImageDownloadFragment :
    BaseDownloadFragment<FragmentImageDownloadBinding, ImageDownloadViewModel>() {

    /**
     * Assigned in initView; the flow collectors dereference it with !!, so they depend on initView
     * having run first.
     */
    private var adapter: ImageDownloadAdapter? = null

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        binding.run {
            // The TypeToken keeps the List element type at runtime; when the argument is missing
            // or parsing yields null, the forEach below is skipped and the empty state is shown.
            val list = GsonUtils.fromJson<List<RemoveResponse.Image>>(
                arguments?.getString("data"),
                object : TypeToken<List<RemoveResponse.Image>>() {}.type
            )
            val data = mutableListOf<DownBean>()
            list?.forEach {
                // One DownBean per parsed image, added in the order of the parsed list.
                data.add(DownBean.newImageBean(it.needLadder, it.coverUrl, it.downloadUrl, it.title))
            }
            // With no items the view model never receives data and the grid is hidden.
            if (data.isEmpty()) {
                downloadEmptyLayout.visibility = View.VISIBLE
                contentRv.visibility = View.GONE
            } else {
                downloadEmptyLayout.visibility = View.GONE
                // contentRv visibility is not changed here, so it keeps its layout value.
                viewModel.setData(data)
            }
        }
    }

    override fun initView(view: View) {
        binding.run {
            adapter = ImageDownloadAdapter()
            adapter!!.setListener(object : DownloadAdapterListener {
                override fun onCopyLink(position: Int) {
                    viewModel.copyLink(position)
                }

                override fun onPause(position: Int) {
                    viewModel.stopDownload(position)
                }

                // Opens the saved image in the player when a work record exists for its file
                override fun onPlay(position: Int) {
                    activity?.let { t ->
                        t.launch {
                            // The position indexes the current flow value, so it relies on the
                            // adapter showing the list last emitted by the collector below.
                            val bean = viewModel.dataFlow.value[position]
                            // Looks up the current user's work records with Type 1 and a Path
                            // equal to the item's filePath, and serializes the first match to
                            // JSON, or yields null when there is none.
                            val jsonStr = withContext(DBDispatchers.DB) {
                                val list = DbHelper.getInstance(BaseApplication.instance)
                                    .search(
                                        UserManager.getInstance().id, WorkDBBean::class.java,
                                        WorkDBBeanDao.Properties.Type.eq(1),
                                        WorkDBBeanDao.Properties.Path.eq(bean.filePath)
                                    )
                                // The !! throws if search returns null rather than an empty list.
                                if (list!!.isNotEmpty()) {
                                    GsonUtils.toJsonString(ImageBean(list[0]))
                                } else null
                            }
                            // isEmpty is also true for null, so nothing opens when no record
                            // matched.
                            if (!TextUtils.isEmpty(jsonStr)) {
                                val i = Intent(t, ImagePlayerActivity::class.java)
                                i.putExtra("bean_json", jsonStr)
                                i.putExtra("can_delete", false)
                                t.startActivity(i)
                                AnimUtil.startActivity(t)
                            }
                        }
                    }
                }

                override fun onSelect(position: Int) {
                    viewModel.select(position)
                }

                override fun onStart(position: Int) {
                    // The download for this position starts only when the permission helper
                    // invokes the callback.
                    FunctionUtil.getWriteImagePermission(activity) {
                        viewModel.startDownload(position)
                    }
                }
            })
            contentRv.adapter = adapter
            // Two columns per row.
            contentRv.layoutManager = GridLayoutManager(activity, 2)
            contentRv.setHasFixedSize(true)
            // 20 dp is converted to pixels for both spacing arguments; the third argument is 0.
            contentRv.addItemDecoration(
                GridItemDecoration(
                    UIUtil.dip2px(activity, 20.0),
                    UIUtil.dip2px(activity, 20.0),
                    0
                )
            )
            // Each new list replaces the adapter contents, reapplies the view model's selection
            // and then calls selectAll, so every emission selects all items again.
            flowLaunch {
                viewModel.dataFlow.collectLatest {
                    adapter!!.setList(it)
                    adapter!!.setSelectItems(viewModel.selectItems)
                    selectAll()
                }
            }
            // Status and download-status updates go to separate adapter methods, so they can
            // refresh without replacing the whole list.
            flowLaunch {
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
                    // Each event is tagged with this fragment's class along with the emitted
                    // select-all state.
                    EventBus.getDefault().post(SelectAllEvent(this@ImageDownloadFragment.javaClass, it))
                }
            }
            flowLaunch {
                viewModel.saveEnableFlow.collectLatest {
                    // Posts the emitted save-enable state with a fixed label string, again tagged
                    // with this fragment's class.
                    EventBus.getDefault().post(DownloadItemSelectEvent(this@ImageDownloadFragment.javaClass, it, "保存"))
                }
            }
        }
    }

    /**
     * Select and unselect-all requests from the host are forwarded to the view model, whose flows
     * then update the adapter and post the events above.
     */
    override fun selectAll() {
        viewModel.selectAll()
    }

    override fun unSelectAll() {
        viewModel.unSelectAll()
    }

    override fun initData(savedInstanceState: Bundle?) {
        //no op
    }

    /**
     * The batch download of selected items also waits for the write-image permission callback.
     */
    override fun downloadAllSelect() {
        FunctionUtil.getWriteImagePermission(activity) {
            viewModel.downloadAllSelect()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(data: List<RemoveResponse.Image>): ImageDownloadFragment {
            val fragment = ImageDownloadFragment()
            val bundle = Bundle()
            bundle.putString("data", GsonUtils.toJsonString(data))
            fragment.arguments = bundle
            return fragment
        }
    }
}
