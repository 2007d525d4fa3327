/*
 * Shows a list of YouTube subtitle entries passed in as fragment arguments and lets the user
 * download, copy or share each one. create packs the title and the list as JSON into the
 * arguments. bindViewAndData decodes them into DownBean rows, hands them to the view model and
 * switches between the empty and content layouts. initView connects the adapter's callbacks to the
 * view model and collects two flows: one replaces the whole list, the other refreshes the row at
 * an emitted index.
 */
package com.garsaza.watermark.tools.extract.fragment.youtube

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentTDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.youtube.TDownloadAdapter
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.model.TextDownloadViewModel
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.vip.VipActivity

import java.io.File

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext

class TDownloadFragment : BaseDownloadFragment<FragmentTDownloadBinding, TextDownloadViewModel>() {

    companion object {

        /**
         * Stores the list as a JSON string under "data" and the title under "title";
         * bindViewAndData reads these same keys, so renaming a key on only one side leaves the
         * fragment showing its empty layout.
         */
        @JvmStatic
        fun create(
            title: String,
            data: List<RemoveResponse.YouTubeData>
        ): TDownloadFragment {
            return TDownloadFragment().apply {
                arguments = Bundle().apply {
                    putString("data", GsonUtils.toJsonString(data))
                    putString("title", title)
                }
            }
        }
    }

    /**
     * Assigned in initView before either flow collector starts, which is why the collectors can
     * use !! on it.
     */
    private var yAdapter: TDownloadAdapter? = null
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        val downBeans = ArrayList<DownBean>()
        val title = arguments?.getString("title")
        // The TypeToken keeps the generic element type, so Gson builds YouTubeData objects for the
        // list rather than generic maps.
        val itemType = object : TypeToken<List<RemoveResponse.YouTubeData>>() {}.type
        val items: List<RemoveResponse.YouTubeData>? =
            GsonUtils.fromJson(arguments?.getString("data"), itemType)
        // If the arguments are missing or decoding yields null, no rows are added and the empty
        // layout is shown below.
        items?.forEach {
            downBeans.add(
                DownBean.newYTextBean(
                    true,
                    title,
                    it.language,
                    it.type,
                    it.size,
                    it.url,
                )
            )
        }
        Log.i("TDownloadFragment", "bindViewAndData")
        // In the empty case the view model is never given data, so dataFlow keeps whatever value
        // it already had.
        if (downBeans.isEmpty()) {
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.yContentLayout.visibility = View.GONE
        } else {
            binding.downloadEmptyLayout.visibility = View.GONE
            binding.yContentLayout.visibility = View.VISIBLE
            viewModel.setData(downBeans)
        }
    }

    override fun initView(view: View) {
        yAdapter = TDownloadAdapter()
        yAdapter?.listener = object : DownloadAdapterListener {
            override fun onStart(position: Int) {
                // A non-VIP tap opens the membership page and nothing is downloaded; a VIP must
                // also grant write permission before the download starts for that row's position.
                if (!UserManager.getInstance().isVip) {
                    VipActivity.start(requireActivity(), "ytb-保存-会员页")
                } else {
                    FunctionUtil.getWriteTextPermission(activity) {
                        viewModel.startDownloadSubtitle(position)
                    }
                }
            }

            override fun onCopyLink(position: Int) = viewModel.copyLink(position)

            override fun onShare(position: Int) {
                activity?.apply {
                    launch {
                        // Reads the current list snapshot, so position must still be in range for
                        // it.
                        val bean = viewModel.dataFlow.value[position]
                        // The database query runs on the DB dispatcher; the block's last
                        // expression, a Uri or null, becomes the result of withContext.
                        withContext(DBDispatchers.DB) {
                            // Look up the saved text work for this subtitle and expose it through the FileProvider
                            val list1: List<WorkDBBean> = DbHelper.getInstance(BaseApplication.instance)
                                .search(
                                    UserManager.getInstance().id, WorkDBBean::class.java,
                                    WorkDBBeanDao.Properties.Type.eq(4),
                                    WorkDBBeanDao.Properties.Path.eq(
                                        bean.filePath
                                    )
                                )
                            // Only the first match is used; with no match the result is null and
                            // no share sheet appears.
                            if (list1.isNotEmpty()) {
                                // getUriForFile throws IllegalArgumentException if this authority
                                // is not declared by a FileProvider in the app's manifest.
                                FileProvider.getUriForFile(
                                    this@apply,
                                    "${this@apply.packageName}.fileProvider",
                                    File(list1[0].path)
                                )
                            } else null
                        }?.let {
                            val shareIntent = Intent()
                            shareIntent.action = Intent.ACTION_SEND
                            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
                            shareIntent.type = "text/*"
                            this@apply.startActivity(
                                Intent.createChooser(
                                    shareIntent,
                                    this@apply.getString(R.string.text_subtitle_share)
                                )
                            )
                        }
                    }
                }

            }
        }
        binding.yContentRv.adapter = yAdapter
        binding.yContentRv.setHasFixedSize(true)
        binding.yContentRv.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        // collectLatest replaces the adapter's whole list each time a new list is emitted.
        flowLaunch {
            viewModel.dataFlow.collectLatest {
                Log.i("TDownloadFragment", "dataFlow.size = ${it.size}")
                yAdapter!!.setList(it)
            }
        }
        flowLaunch {
            // Each emission is a row index; the log line and updateDownloadStatus both index into
            // the current dataFlow list, so the index must be valid for it.
            viewModel.downloadStatusFlow.collectLatest {
                Log.i(
                    "TDownloadFragment",
                    "viewModel.dataFlow.value[it].downloadStatus = ${viewModel.dataFlow.value[it].downloadStatus}"
                )
                yAdapter!!.updateDownloadStatus(it)
            }
        }
    }
}
