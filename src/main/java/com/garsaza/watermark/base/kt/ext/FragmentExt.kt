/*
 * Extensions that let a Fragment start coroutines tied to its lifecycle, send add, remove, hide
 * and show requests to its child or parent FragmentManager, and store a height scale in its
 * arguments. The two coroutine helpers are stacked: flowLaunch runs repeatOnLifecycle inside
 * launch, so both share the same error handling.
 */
package com.garsaza.watermark.base.kt.ext

import android.os.Bundle
import androidx.annotation.FloatRange
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 在 lifecycleScope 中启动协程，block 抛出的异常交给 fail 处理
 * @return 启动的 Job
 */
fun Fragment.launch(
    fail: ((Throwable) -> Unit)? = null,
    block: suspend () -> Unit
): Job {
    // The Job belongs to lifecycleScope, so it is cancelled when the Fragment is destroyed.
    return lifecycleScope.launch {
        // Every Throwable from block is caught here and passed to fail, so none reaches the scope;
        // with fail null it is dropped.
        runCatching {
            block()
        }.onFailure { throwable ->
            fail?.invoke(throwable)
        }
    }
}

/**
 * 在生命周期达到 state（默认 CREATED）时重复执行 block
 */
fun Fragment.flowLaunch(
    state: Lifecycle.State? = null,
    fail: ((Throwable) -> Unit)? = null,
    block: suspend () -> Unit
): Job {
    return launch(fail) {
        // repeatOnLifecycle suspends until the lifecycle is destroyed. It starts block each time
        // the state is reached and cancels it when the lifecycle drops below that state.
        lifecycle.repeatOnLifecycle(state ?: Lifecycle.State.CREATED) {
            // An exception here ends the repetition and is passed to the fail given to flowLaunch.
            block()
        }
    }
}

/**
 * 添加子Fragment
 */
@JvmOverloads
fun Fragment.addChildFragment(
    fragment: Fragment,
    layoutId: Int,
    tag: String? = fragment.javaClass.simpleName,
    needAddToBackStack: Boolean = false,
    backStackName: String? = null,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) = childFragmentManager.addFragment(fragment, layoutId, tag, needAddToBackStack, backStackName, transaction)

/**
 * 添加Fragment
 */
@JvmOverloads
fun Fragment.addFragment(
    fragment: Fragment,
    layoutId: Int,
    tag: String? = fragment.javaClass.simpleName,
    needAddToBackStack: Boolean = false,
    backStackName: String? = null,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) = parentFragmentManager.addFragment(fragment, layoutId, tag, needAddToBackStack, backStackName, transaction)


/**
 * 删除子Fragment
 */
@JvmOverloads
fun Fragment.removeChildFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    childFragmentManager.removeFragment(fragment, transaction)


/**
 * 删除Fragment
 */
@JvmOverloads
fun Fragment.removeFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    parentFragmentManager.removeFragment(fragment, transaction)

/**
 * 隐藏子Fragment
 */
@JvmOverloads
fun Fragment.hideChildFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    childFragmentManager.hideFragment(fragment, transaction)

/**
 * 隐藏Fragment
 */
@JvmOverloads
fun Fragment.hideFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    parentFragmentManager.hideFragment(fragment, transaction)

/**
 * 展示子Fragment
 */
@JvmOverloads
fun Fragment.showChildFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    childFragmentManager.showFragment(fragment, transaction)

/**
 * 展示Fragment
 */
@JvmOverloads
fun Fragment.showFragment(fragment: Fragment, transaction: ((FragmentTransaction) -> Boolean)? = null) =
    parentFragmentManager.showFragment(fragment, transaction)

/**
 * 设置Fragment高度比例
 */
fun Fragment.setFragmentHeight(@FloatRange(from = 0.0, to = 1.0, fromInclusive = false, toInclusive = false) scale: Float): Fragment {
    // A new Bundle is made only when none exists, so values already stored in the arguments stay.
    if (arguments == null) {
        arguments = Bundle()
    }
    // The scale is not checked at runtime; the FloatRange bounds of 0 to 1, both exclusive, are
    // only an annotation.
    requireArguments().putFloat("EXTRA_FRAGMENT_HEIGHT_SCALE", scale)
    // Returns the same Fragment so that calls can be chained.
    return this
}
