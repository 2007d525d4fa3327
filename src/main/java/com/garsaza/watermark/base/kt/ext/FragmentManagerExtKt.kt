/*
 * Wraps FragmentManager transactions in one-call helpers. Each helper begins a transaction,
 * applies a single add, hide, remove or show, and hands the transaction to an optional callback
 * that can stack more operations on it. If the callback returns true, the helper skips commit(),
 * and the transaction stays uncommitted unless the callback committed it. If it returns false, or
 * there is no callback, the helper commits.
 */
package com.garsaza.watermark.base.kt.ext

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

@JvmOverloads
fun FragmentManager.addFragment(
    fragment: Fragment,
    layoutId: Int,
    tag: String? = fragment.javaClass.simpleName,
    needAddToBackStack: Boolean = false,
    backStackName: String? = null,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) {
    val tran = beginTransaction().add(layoutId, fragment, tag)
    // The back stack entry is recorded only when asked, and backStackName may stay null.
    if (needAddToBackStack)
        tran.addToBackStack(backStackName)
    if (transaction != null) {
        if (transaction.invoke(tran))
            return
    }
    tran.commit()
}

@JvmOverloads
fun FragmentManager.hideFragment(
    fragment: Fragment,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) {
    val tran = beginTransaction().hide(fragment)
    if (transaction != null) {
        if (transaction.invoke(tran))
            return
    }
    tran.commit()
}

@JvmOverloads
fun FragmentManager.removeFragment(
    fragment: Fragment,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) {
    val tran = beginTransaction().remove(fragment)
    if (transaction != null) {
        if (transaction.invoke(tran))
            return
    }
    tran.commit()
}

@JvmOverloads
fun FragmentManager.showFragment(
    fragment: Fragment,
    transaction: ((FragmentTransaction) -> Boolean)? = null
) {
    val tran = beginTransaction().show(fragment)
    if (transaction != null) {
        if (transaction.invoke(tran))
            return
    }
    tran.commit()
}
