/*
 * Shows a list of downloadable image variants for one YouTube item and hands each row's actions to
 * ImageDownloadViewModel. create packs the entry list as JSON, plus the title and cover, into the
 * fragment arguments. bindViewAndData reads them back and turns each entry into a DownBean row,
 * then either shows the empty layout or passes the rows to the view model. initView builds
 * IDownloadAdapter and sends its callbacks to the view model. It also collects the view model's
 * list and status flows back into the adapter, so the screen only reflects what the view model
 * emits.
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
import com.garsaza.watermark.bean.works.ImageBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentIDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.image.ImagePlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.youtube.IDownloadAdapter
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.model.ImageDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.vip.VipActivity
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class IDownloadFragment : BaseDownloadFragment<FragmentIDownloadBinding, ImageDownloadViewModel>() {

    companion object {
        @JvmStatic
        fun create(title: String, cover: String, data: List<RemoveResponse.YouTubeData>): IDownloadFragment {
            val fragment = IDownloadFragment()
            val bundle = Bundle()
            // The list is stored as a JSON string under "data" because a Bundle cannot hold it
            // directly; bindViewAndData reads the same key with a matching TypeToken.
            bundle.putString("data", GsonUtils.toJsonString(data))
            bundle.putString("title", title)
            bundle.putString("cover", cover)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Null until initView assigns it; the listener and both flow collectors dereference it with
     * !!.
     */
    var yAdapter: IDownloadAdapter? = null

    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {

        val beans: MutableList<DownBean> = ArrayList()

        val title = arguments?.getString("title")
        val cover = arguments?.getString("cover")
        // The anonymous TypeToken subclass keeps the generic element type that erasure would
        // otherwise drop, so Gson can build RemoveResponse.YouTubeData objects.
        val data = GsonUtils.fromJson<List<RemoveResponse.YouTubeData>>(
            arguments?.getString("data"),
            object : TypeToken<List<RemoveResponse.YouTubeData>>() {}.getType()
        )

        // Every entry becomes one row that shares the fragment's title and cover, so three quality
        // entries give three rows. The safe call skips the loop when parsing yields null.
        data?.forEach { ytbData ->
            val bean = DownBean.newYImageBean(
                true,
                title,
                cover,
                ytbData.quality,
                ytbData.qualityEXT,
                ytbData.type,
                ytbData.size,
                ytbData.url
            )
            beans.add(bean)
        }


        Log.i("IDownloadFragment", "bindViewAndData")


        // With no rows, setData is never called, so the view model receives nothing from this
        // path.
        if (beans.isEmpty()) {
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.yContentLayout.visibility = View.GONE
        } else {
            binding.downloadEmptyLayout.visibility = View.GONE
            binding.yContentLayout.visibility = View.VISIBLE


            viewModel.setData(beans)
        }
    }

    override fun initView(view: View) {


        yAdapter = IDownloadAdapter()
        yAdapter!!.setListener(object : DownloadAdapterListener {
            override fun onCopyLink(position: Int) {
                viewModel.copyLink(position)
            }

            override fun onStart(position: Int) {
                // Non-VIP users are sent to VipActivity and no download starts.
                if (!UserManager.getInstance().isVip) {
                    VipActivity.start(this@IDownloadFragment.requireActivity(), "ytb-保存-会员页")
                    return
                }

                // The download starts only inside the permission callback.
                FunctionUtil.getWriteImagePermission(activity) {
                    viewModel.startDownload(position)
                }

            }

            override fun onPause(position: Int) {
                viewModel.stopDownload(position)
            }

            override fun onPlay(position: Int) {
                activity?.apply {
                    launch {
                        // Unchecked cast of the current list; position must be a valid index into
                        // it, or get throws.
                        val bean = (viewModel.dataFlow.value as List<DownBean>).get(position)

                        // The database lookup runs on DBDispatchers.DB. Its result comes back to
                        // the launch context, where the activity is started.
                        val beanJson = withContext(DBDispatchers.DB) {

                            // Matches records for the current user id with Type 1 and the same
                            // file path as the tapped row.
                            val dbBean =
                                DbHelper.getInstance(BaseApplication.instance)
                                    .search(
                                        UserManager.getInstance().getId(),
                                        WorkDBBean::class.java,
                                        WorkDBBeanDao.Properties.Type.eq(1),
                                        WorkDBBeanDao.Properties.Path.eq(bean.getFilePath())
                                    )

                            if (dbBean.isNotEmpty()) {
                                // Only the first match is wrapped in ImageBean and serialized.
                                GsonUtils.toJsonString(ImageBean(dbBean[0] as WorkDBBean?))
                            } else {
                                null
                            }
                        }

                        // When no record matched, beanJson is null and tapping play does nothing.
                        if (!TextUtils.isEmpty(beanJson)) {
                            val intent: Intent = Intent(this@apply, ImagePlayerActivity::class.java)
                            intent.putExtra("bean_json", beanJson)
                            // The viewer is opened with deletion turned off.
                            intent.putExtra("can_delete", false)
                            this@apply.startActivity(intent)
                            AnimUtil.startActivity(this@apply)
                        }

                    }
                }
            }
        })
        binding.yContentRv.setAdapter(yAdapter)
        binding.yContentRv.setHasFixedSize(true)
        binding.yContentRv.setLayoutManager(LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false))


        /**
         * 监听数据变化
         */
        flowLaunch {
            // collectLatest cancels an unfinished handler when a newer list arrives, and setList
            // replaces the adapter's whole list each time.
            viewModel.dataFlow.collectLatest {
                Log.i("IDownloadFragment", "dataFlow.size = " + it.size)
                yAdapter!!.setList(it)
            }
        }

        /**
         * 单个 item 下载状态变化
         */
        flowLaunch {
            // Status changes for a single row reach the adapter here without the full list being
            // resent.
            viewModel.downloadStatusFlow.collectLatest {
                yAdapter!!.updateDownloadStatus(it)
            }
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
