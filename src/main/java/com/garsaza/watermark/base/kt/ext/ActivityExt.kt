/*
 * Adds Activity and Context helpers for starting an activity by its reified type, finding the
 * Activity behind a Context, running coroutines in a FragmentActivity's lifecycleScope, and
 * passing fragment operations to the support FragmentManager. findActivity first tries an
 * unwrapping loop and falls back to a recursive check only when that loop returns null. flowLaunch
 * is built on launch, so its errors reach the same fail callback. The fragment helpers act only
 * when the receiver is a FragmentActivity and otherwise do nothing.
 */
package com.garsaza.watermark.base.kt.ext

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * @des Activity 扩展函数
 */

/** Activity 跳转 **/
inline fun <reified AC : Activity> Activity.start() {
    this.startActivity(Intent(this, AC::class.java))
}

inline fun <reified AC : Activity> Activity.start(putData: (Intent) -> Unit) {
    // apply runs putData on the new Intent before startActivity, so any extras or flags set in the
    // lambda go with it.
    this.startActivity(Intent(this, AC::class.java).apply {
        putData(this)
    })
}

inline fun <reified AC : Activity> Context.start() {
    this.startActivity(Intent(this, AC::class.java))
}

/**
 * When this is not an Activity context, the platform expects FLAG_ACTIVITY_NEW_TASK, which can
 * only be added through putData here.
 */
inline fun <reified AC : Activity> Context.start(putData: (Intent) -> Unit) {
    this.startActivity(Intent(this, AC::class.java).apply {
        putData(this)
    })
}

fun Context.findActivity(): Activity? {
    // Only a null result from the unwrapping loop falls through to the recursive get.
    val activity = findActivityFun(this)
    if (activity != null) {
        return activity
    }
    return get(this)
}

//返回上下文中的Activity
private fun findActivityFun(context: Context): Activity? {
    var contextTemp = context
    // Follows baseContext links until it reaches a Context that is not a ContextWrapper, then
    // gives null. Activity is itself a ContextWrapper, so the inner check catches it before
    // unwrapping.
    while (contextTemp is ContextWrapper) {
        if (contextTemp is Activity) {
            return contextTemp
        }
        contextTemp = contextTemp.getBaseContext()
    }
    return null
}

private fun get(context: Context): Activity? {
    val ret: Activity? =
            if (context is Application) {
                null
            } else if (context is FragmentActivity) {
                context
            } else if (context is Activity) {
                context
            } else if (context is ContextWrapper) {
                // Recursion into baseContext happens only when that base reports a non-null
                // applicationContext; otherwise the result is null.
                if (context.baseContext.applicationContext != null) {
                    get(context.baseContext)
                } else {
                    null
                }
            } else {
                null
            }
    return ret
}


/**
 * 协程作用域启动
 */
fun FragmentActivity.launch(fail: ((Throwable) -> Unit)? = null, block: suspend () -> Unit) =
        lifecycleScope.launch {
            // Any Throwable from block, including a CancellationException when the scope is
            // cancelled, is caught and handed to fail, or dropped when fail is null.
            try {
                block()
            } catch (t: Throwable) {
                fail?.invoke(t)
            }
        }

//生命周期处于指定状态(默认 CREATED)时重复执行 block
fun FragmentActivity.flowLaunch(
        state: Lifecycle.State? = null,
        fail: ((Throwable) -> Unit)? = null,
        block: suspend () -> Unit
): Job = launch(fail = {
    fail?.invoke(it)
}) { lifecycle.repeatOnLifecycle(state = state ?: Lifecycle.State.CREATED) { block.invoke() } }

/**
 * 添加Fragment
 */
@JvmOverloads
fun Activity.addFragment(fragment: Fragment,
                         layoutId: Int,
                         tag: String? = fragment.javaClass.simpleName,
                         needAddToBackStack: Boolean = false,
                         backStackName: String? = null,
                         transaction: ((FragmentTransaction) -> Boolean)? = null) {
    // A receiver that is not a FragmentActivity is ignored silently. The tag defaults to the
    // fragment's simple class name.
    if (this is FragmentActivity) {
        this.supportFragmentManager.addFragment(fragment, layoutId, tag, needAddToBackStack, backStackName, transaction)
    }
}

/**
 * 展示Fragment
 */
@JvmOverloads
fun Activity.showFragment(fragment: Fragment,
                          transaction: ((FragmentTransaction) -> Boolean)? = null) {
    if (this is FragmentActivity) {
        this.supportFragmentManager.showFragment(fragment, transaction)
    }
}

/**
 * 隐藏Fragment
 */
@JvmOverloads
fun Activity.hideFragment(fragment: Fragment,
                          transaction: ((FragmentTransaction) -> Boolean)? = null) {
    if (this is FragmentActivity) {
        this.supportFragmentManager.hideFragment(fragment, transaction)
    }
}

/**
 * 删除Fragment
 */
@JvmOverloads
fun Activity.removeFragment(fragment: Fragment,
                            transaction: ((FragmentTransaction) -> Boolean)? = null) {
    // As with show and hide, a plain Activity receiver makes this call a no-op.
    if (this is FragmentActivity) {
        this.supportFragmentManager.removeFragment(fragment, transaction)
    }
}
