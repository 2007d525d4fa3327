/*
 * Shows a two-column grid of downloadable audio items built from a JSON list passed in the
 * fragment arguments. bindViewAndData turns each entry into a DownBean and hands the list to
 * AudioDownloadViewModel. The view model owns the list, selection and download state. Adapter
 * callbacks forward clicks to the view model, and flows collected in initView push its changes
 * back into the adapter or out as EventBus events. Playing an item first looks up its local
 * database record by file path and opens the player with that record as JSON.
 */
package com.garsaza.watermark.tools.extract.fragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.BaseApplication
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.base.kt.ext.launch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.bean.works.AudioBean
import com.garsaza.watermark.dao.WorkDBBeanDao
import com.garsaza.watermark.databinding.FragmentAudioDownloadBinding
import com.garsaza.watermark.db.DbHelper
import com.garsaza.watermark.db.bean.DBDispatchers
import com.garsaza.watermark.db.bean.WorkDBBean
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.http.httpBean.RemoveResponse
import com.garsaza.watermark.manager.UserManager
import com.garsaza.watermark.player.audio.AudioPlayerActivity
import com.garsaza.watermark.tools.FunctionUtil
import com.garsaza.watermark.tools.extract.adapter.AudioDownloadAdapter
import com.garsaza.watermark.tools.extract.adapter.DownloadAdapterListener
import com.garsaza.watermark.tools.extract.model.AudioDownloadViewModel
import com.garsaza.watermark.utils.AnimUtil
import com.garsaza.watermark.utils.GsonUtils
import com.garsaza.watermark.utils.UIUtil
import com.garsaza.watermark.widget.decoration.GridItemDecoration
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import kotlin.jvm.JvmStatic

class AudioDownloadFragment() : BaseDownloadFragment<FragmentAudioDownloadBinding, AudioDownloadViewModel>() {

    /**
     * Set in initView; stays null until then.
     */
    var adapter: AudioDownloadAdapter? = null

    override fun initView(view: View) {
        val binding = binding
        val adapter = AudioDownloadAdapter()
        this.adapter = adapter
        adapter.listener = object : DownloadAdapterListener {
            override fun onStart(position: Int) {
                // The download starts only inside the permission callback, so nothing is queued if
                // write permission is not granted.
                FunctionUtil.getWriteAudioPermission(activity) {
                    viewModel.startDownload(position)
                }
            }

            override fun onPause(position: Int) {
                viewModel.stopDownload(position)
            }

            override fun onPlay(position: Int) {
                // Returns without playing when the fragment is detached.
                val activity: FragmentActivity = activity ?: return
                //音频没有在线播放，只有本地的下载文件播放
                activity.launch {
                    // The position indexes the view model's current list at click time, not a copy
                    // held by the adapter.
                    val downBean = viewModel.dataFlow.value[position]
                    // The database lookup runs on the DB dispatcher, and its result (JSON or null)
                    // comes back to the caller's context.
                    val paramsJson = withContext(DBDispatchers.DB) {
                        // Matches the current user's records with type 3 and the same file path as
                        // this item.
                        val findbeans = DbHelper.getInstance(BaseApplication.instance)
                                .search(
                                        UserManager.getInstance().id,
                                        WorkDBBean::class.java,
                                        WorkDBBeanDao.Properties.Type.eq(3),
                                        WorkDBBeanDao.Properties.Path.eq(downBean.filePath)
                                )
                        if (
                                !findbeans!!.isEmpty()
                        ) {
                            // With several matching records, only the first is used.
                            val bean =  findbeans[0]
                            val b = AudioBean(bean)
                            GsonUtils.toJsonString(b)
                        } else{
                            null
                        }
                    }

                    // With no matching record, paramsJson is null and the click does nothing.
                    if (!TextUtils.isEmpty(paramsJson)) {
                        val intent = Intent(activity, AudioPlayerActivity::class.java)
                        intent.putExtra("bean_json", paramsJson)
                        // Opens the player with deletion turned off.
                        intent.putExtra("can_delete", false)
                        activity.startActivity(intent)
                        AnimUtil.startActivity(activity)
                    }
                }
            }

            override fun onCopyLink(position: Int) {
                viewModel.copyLink(position)
            }

            override fun onSelect(position: Int) {
                viewModel.select(position)
            }
        }
        // Wires the grid; the adapter is attached here, so the listener above must already be set.
        binding.contentRv.adapter = adapter
        binding.contentRv.layoutManager = GridLayoutManager(activity, 2)

        binding.contentRv.setHasFixedSize(true)
        // Adds 20 dp spacing in both directions between grid cells.
        binding.contentRv.addItemDecoration(
                GridItemDecoration(
                        UIUtil.dip2px(activity, 20.0),
                        UIUtil.dip2px(activity, 20.0),
                        0
                )
        )
        // collectLatest cancels handling of an earlier emission when a newer one arrives.
        flowLaunch {
            viewModel.dataFlow.collectLatest {
                adapter.setList(it)
                // Re-applies the view model's selection after the list is replaced.
                adapter.setSelectItems(viewModel.selectItems)
                // Every new list emission calls selectAll on the view model again.
                selectAll()
            }
        }

        flowLaunch {
            viewModel.statusFlow.collectLatest { position ->
                adapter.updateStatus(position)
            }
        }
        flowLaunch {
            viewModel.downloadStatusFlow.collectLatest { data ->
                adapter.updateDownloadStatus(data)
            }
        }
        flowLaunch {
            viewModel.selectAllFlow.collectLatest {
                // Tags the select-all state with this fragment's class before posting it.
                EventBus.getDefault().post(SelectAllEvent(javaClass, it))
            }
        }
        flowLaunch {
            viewModel.saveEnableFlow.collectLatest {
                // Posts whether saving is enabled, with "保存" as the label.
                EventBus.getDefault().post(
                        DownloadItemSelectEvent(
                                javaClass, it, "保存"
                        )
                )
            }
        }

    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        val binding = binding
        val data: MutableList<DownBean> = ArrayList()
        // Reads back the JSON that create stored under "data". If parsing gives null, the run
        // block is skipped and the list stays empty.
        val listAudio: List<RemoveResponse.Audio>? =
                GsonUtils.fromJson(arguments?.getString("data"),
                        object : TypeToken<List<RemoveResponse.Audio?>?>() {}.getType())
        listAudio?.run {
            forEach {
                // Each audio entry becomes one DownBean, so three entries give three grid items.
                val downBean = DownBean.newAudioBean(
                        it.needLadder,
                        it.cover,
                        it.audio,
                        it.duration,
                        it.title,
                        it.quality
                )
                data.add(downBean)
            }
        }

        // An empty list shows the empty layout and hides the grid, and the view model receives no
        // data.
        if (data.isEmpty()) {
            binding.downloadEmptyLayout.visibility = View.VISIBLE
            binding.contentRv.visibility = View.GONE

        } else {
            binding.downloadEmptyLayout.visibility = View.GONE
            viewModel.setData(data)
        }

    }


    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun downloadAllSelect() {
        // Batch download also waits for the write-permission callback.
        FunctionUtil.getWriteAudioPermission(activity) {
            viewModel.downloadAllSelect()
        }
    }

    override fun selectAll() {
        viewModel.selectAll()
    }

    override fun unSelectAll() {
        viewModel.unSelectAll()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        @JvmStatic
        fun create(data: List<RemoveResponse.Audio>): AudioDownloadFragment {
            val fragment = AudioDownloadFragment()
            val bundle = Bundle()
            bundle.putString("data", GsonUtils.toJsonString(data))
            fragment.arguments = bundle
            return fragment
        }
    }
}
