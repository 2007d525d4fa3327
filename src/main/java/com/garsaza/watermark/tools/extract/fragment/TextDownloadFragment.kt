/*
 * Shows one text entry passed in as a JSON list of strings and lets the user select it for
 * copying. `create` stores the list under the "data" argument, and `bindViewAndData` reads it
 * back, wraps the first string in a `DownBean` and gives it to the view model. `initView` collects
 * the view model's flows to show the text, mark the selection and post EventBus events to other
 * components. Select, unselect and download requests from the base class go straight to the view
 * model.
 */
package com.garsaza.watermark.tools.extract.fragment

import android.os.Bundle
import android.view.View
import com.google.gson.reflect.TypeToken
import com.garsaza.watermark.R
import com.garsaza.watermark.base.kt.ext.flowLaunch
import com.garsaza.watermark.bean.DownBean
import com.garsaza.watermark.databinding.FragmentTextDownloadBinding
import com.garsaza.watermark.event.DownloadItemSelectEvent
import com.garsaza.watermark.event.SelectAllEvent
import com.garsaza.watermark.tools.extract.model.TextDownloadViewModel
import com.garsaza.watermark.utils.GsonUtils
import kotlinx.coroutines.flow.collectLatest
import org.greenrobot.eventbus.EventBus

class TextDownloadFragment : BaseDownloadFragment<FragmentTextDownloadBinding, TextDownloadViewModel>() {

    companion object {
        @JvmStatic
        fun create(data: List<String>): TextDownloadFragment {
            val fragment = TextDownloadFragment()
            val bundle = Bundle()
            bundle.putString("data", GsonUtils.toJsonString(data))
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun initView(view: View) {
        binding.selectStatus.setOnClickListener {
            // Index 0 is the only item this fragment ever adds.
            viewModel.select(0)
        }

        flowLaunch {
            // When data arrives, the first item's text is shown, or the view is hidden when the
            // list is empty, and then everything is selected.
            viewModel.dataFlow.collectLatest {
                binding.run {
                    if (it.isNotEmpty()) {
                        contentTv.text = it[0].text
                        contentTv.visibility = View.VISIBLE
                    } else {
                        contentTv.visibility = View.GONE
                    }
                }
                selectAll()
            }
        }

        flowLaunch {
            viewModel.statusFlow.collectLatest {
                binding.run {
                    // The emitted status value is unused; the highlight depends only on whether
                    // `selectItems` is empty.
                    if (viewModel.selectItems.isEmpty()) {
                        selectStatus.setBackgroundResource(0)
                        selectIv.visibility = View.GONE
                    } else {
                        selectStatus.setBackgroundResource(R.drawable.shape_fe7122_8)
                        selectIv.visibility = View.VISIBLE
                    }
                }
            }
        }

        flowLaunch {
            viewModel.selectAllFlow.collectLatest { selectAll->
                EventBus.getDefault().post(SelectAllEvent(javaClass, selectAll))
            }
        }

        flowLaunch {
            viewModel.saveEnableFlow.collectLatest { enable->
                EventBus.getDefault().post(DownloadItemSelectEvent(javaClass, enable, "复制"))
            }
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
    }

    override fun bindViewAndData(view: View, savedInstanceState: Bundle?) {
        val datas = arrayListOf<DownBean>()
        val images: List<String>? = GsonUtils.fromJson<List<String>>(arguments?.getString("data"), object :
            TypeToken<List<String>>() {}.type)
        // If the list is missing or empty, no data reaches the view model.
        if (images.isNullOrEmpty()) {
            binding.contentLayout.visibility = View.GONE
            binding.downloadEmptyLayout.visibility = View.VISIBLE
        } else {
            binding.contentLayout.visibility = View.VISIBLE
            binding.downloadEmptyLayout.visibility = View.GONE

            // Only the first string becomes an item; any further entries are ignored.
            val downBean = DownBean.newTextBean(false, images[0])
            datas.add(downBean)
            viewModel.setData(datas)
        }
    }

    /**
     * The base-class selection and download actions below pass straight through to the view model.
     */
    override fun unSelectAll() {
        viewModel.unSelectAll()
    }

    override fun selectAll() {
        viewModel.selectAll()
    }

    override fun downloadAllSelect() {
        viewModel.downloadAllSelect()
    }
}
