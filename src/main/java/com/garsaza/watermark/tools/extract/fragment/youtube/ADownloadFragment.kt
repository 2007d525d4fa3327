/*
 * Shows the audio download options for one YouTube item. create packs a title and the option list
 * as JSON into the arguments, and bindViewAndData parses them back into DownBean rows and passes
 * them to the view model. The RecyclerView adapter is filled only from the view model's dataFlow
 * and refreshed one row at a time from downloadStatusFlow, and both are collected in initView.
 * Adapter callbacks identify a row by its position in dataFlow's current list.
 */
package com.garsaza.watermark.tools.extract.fragment.youtube

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.AudioBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentADownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.audio.AudioPlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.adapter.youtube.ADownloadAdapter
import com.garsaza.watermark.tools.extract.fragment.BaseDownloadFragment
import com.garsaza.watermark.tools.extract.model.AudioDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.vip.VipActivity
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

class ADownloadFragment : BaseDownloadFragment<FragmentADownloadBinding, AudioDownloadViewModel>() {

    /**
     * Set in initView and dereferenced with !! by the flow collectors that initView also starts.
     */
    private var yAdapter: ADownloadAdapter? = null


    override fun initData(savedInstanceState: Bundle?) {

    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        val data = ArrayList<DownBean>()
        val title = arguments?.getString("title")
        // Reads the JSON written by create. The TypeToken keeps the generic element type, so Gson
        // rebuilds YouTubeData objects. If the result is null, no rows are built and the empty
        // layout shows.
        val youTubeDataList = GsonUtils.fromJson<List<RemoveResponse.YouTubeData>?>(arguments?.getString("data"),YouTubeDataListTypeToken().type)
        youTubeDataList?.let {
            for (youTubeData in youTubeDataList){
                val downBean = DownBean.newYAudioBean(true,title, youTubeData.quality,youTubeData.qualityEXT,youTubeData.type,youTubeData.size,youTubeData.language,youTubeData.url, youTubeData.isNeedConvert)
                data.add(downBean)
            }
        }
        Log.i("IDownloadFragment","bindViewAndData")
        // With no options the view model gets no data, and only the empty layout is visible.
        if(data.isEmpty()){
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.yContentLayout.visibility = View.GONE
        }else{
            binding.downloadEmptyLayout.visibility = View.GONE
            binding.yContentLayout.visibility = View.VISIBLE

            viewModel.setData(data)
        }
    }

    override fun initView(view: View) {
        yAdapter = ADownloadAdapter()
        yAdapter!!.setListener(object :DownloadAdapterListener{
            override fun onPause(position: Int) {
                viewModel.stopDownload(position)
            }
            override fun onStart(position: Int) {
                // Non-VIP users are sent to the VIP page and no download starts. VIP users start
                // only inside the write-audio permission callback.
                if(!UserManager.getInstance().isVip){
                    VipActivity.start(requireActivity(),"ytb-保存-会员页")
                }else{
                    FunctionUtil.getWriteAudioPermission(activity) {
                        viewModel.startDownload(position)
                    }
                }
            }

            override fun onPlay(position: Int) {
                val context = activity

                context?.launch {
                    // The position indexes dataFlow's current list directly, so it must still be
                    // in range. The cast assumes the item is a DownBean.
                    val down: DownBean = viewModel.dataFlow.value[position] as
                            DownBean
                    // The query runs on the DB dispatcher. It yields the first matching work of
                    // type 3 with this file path, serialized to JSON, or null when there is none.
                    val s = withContext(DBDispatchers.DB) {
                        val workDBBeanSearch = DbHelper.getInstance(BaseApplication.instance).search(
                            UserManager.getInstance().id, WorkDBBean::class.java, WorkDBBeanDao.Properties.Type.
                            eq(3), WorkDBBeanDao.Properties.Path.eq(down.filePath))
                        // The search result is asserted non-null. An empty result means play does
                        // nothing.
                        if(workDBBeanSearch!!.isEmpty()){
                            return@withContext null
                        }
                        GsonUtils.toJsonString(AudioBean((workDBBeanSearch[0] as WorkDBBean)))
                    }
                    // Only a found record opens the player, with deletion turned off.
                    if (!TextUtils.isEmpty(s)) {
                        val intent = Intent(context, AudioPlayerActivity::class.java)
                        intent.putExtra("bean_json", s)
                        intent.putExtra("can_delete", false)
                        context.startActivity(intent)
                        AnimUtil.startActivity(context)
                    }
                }


            }

            override fun onCopyLink(position: Int) {
                viewModel.copyLink(position)
            }

        })
        binding.yContentRv.adapter = yAdapter;
        binding.yContentRv.setHasFixedSize(true)
        binding.yContentRv.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)


        //注册监听
        flowLaunch {
            // Each emission replaces the adapter's whole list. collectLatest cancels handling of
            // an older list that is still in progress.
            viewModel.dataFlow.collectLatest {
                Log.d("IDownloadFragment", "dataFlow.size = ${it.size}")
                yAdapter!!.setList(it)
            }
        }
        flowLaunch {
            // Each emission is a row position whose status changed, and only that row is
            // refreshed. The log reads the status from dataFlow's current list, so the index must
            // be valid there too.
            viewModel.downloadStatusFlow.collectLatest {
                Log.v("ADownloadFragment", "viewModel.dataFlow.value[${it}].downloadStatus = " +
                        "${(viewModel.dataFlow.value[it] as DownBean).downloadStatus}",)
                yAdapter!!.updateDownloadStatus(it)
            }
        }
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object{

        @JvmStatic
        fun create(title:String,data: List<RemoveResponse.YouTubeData>):ADownloadFragment{
            val aDownloadFragment = ADownloadFragment()
            val bundle = Bundle()
            bundle.putString("data",GsonUtils.toJsonString(data))
            bundle.putString("title",title)
            aDownloadFragment.arguments = bundle
            return aDownloadFragment
        }
    }



}
