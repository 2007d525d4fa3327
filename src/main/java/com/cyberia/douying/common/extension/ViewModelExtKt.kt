/*
 * Shortcuts for getting ViewModels from a ViewModelStoreOwner and for launching coroutines in a
 * ViewModel's scope that send failures to an optional callback.
 */
package com.cyberia.douying.common.extension

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewModelScope
import com.garsaza.watermark.base.kt.BaseViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 简化创建ViewModel
 */
inline fun <reified T : BaseViewModel> ViewModelStoreOwner.createViewModel(owner: ViewModelStoreOwner = this) = lazy {
    // This runs only on the first read of the lazy value, so the owner's ViewModelStore must be
    // available by then.
    ViewModelProvider(owner).get(T::class.java)
}

/**
 * 简化创建ViewModel
 */
inline fun <reified T : BaseViewModel> createViewModelOnly(owner: ViewModelStoreOwner) =
    ViewModelProvider(owner).get(T::class.java)

/**
 * ViewModel 扩展函数
 */
fun ViewModel.launch(
    fail: ((Throwable) -> Unit)? = null,
    block: suspend () -> Unit
): Job {
    return viewModelScope.launch {
        try {
            block()
        } catch (e: Throwable) {
            // Cancellation is rethrown so the coroutine ends as cancelled; other errors are
            // dropped silently when fail is null.
            if (e is CancellationException) throw e
            fail?.invoke(e)
        }
    }
}
