package com.garsaza.watermark.base.kt

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding

/**
 * Inflates the binding named by the first type argument as the fragment's view; once the view
 * exists, initView, initData and bindViewAndData run in that order. The view model of the second
 * type argument is scoped to this fragment.
 */
abstract class BaseViewModelFragment<VB : ViewBinding, VM : BaseViewModel> : Fragment() {

    private var mBinding: VB? = null

    val binding: VB
        get() = mBinding!!

    val viewModel: VM by lazy { ViewModelProvider(this)[typeArgument<VM>(BaseViewModel::class.java)] }

    abstract fun initView(view: View)

    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun bindViewAndData(view: View, savedInstanceState: Bundle?)

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mBinding = typeArgument<VB>(ViewBinding::class.java)
            .getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
            .invoke(null, inflater, container, false) as VB
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData(savedInstanceState)
        bindViewAndData(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mBinding = null
    }
}
