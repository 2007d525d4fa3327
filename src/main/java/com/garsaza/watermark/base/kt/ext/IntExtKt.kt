/*
 * Resolves resource ids through the application context held by CommonApp and converts sizes by
 * screen density, rounding to the nearest int.
 */
package com.garsaza.watermark.base.kt.ext

import com.garsaza.watermark.base.kt.CommonApp

fun Int.getResColor(): Int {
    return CommonApp.context.getColor(this)
}

fun Int.getResInteger(): Int {
    return CommonApp.context.resources.getInteger(this)
}

fun Int.getString(): String {
    return CommonApp.context.getString(this)
}

fun Int.getString(vararg formatArgs: String): String {
    return CommonApp.context.getString(this, *formatArgs)
}

fun Int.dp(): Int {
    // Adding 0.5 before truncating rounds the result: at density 2.75, 10.dp() gives 27.5 + 0.5,
    // which becomes 28.
    return (this * CommonApp.context.resources.displayMetrics.density + 0.5f).toInt()
}

fun Int.px(): Int {
    // This is the inverse of dp(): at density 2.75, 28.px() gives 10.18 + 0.5, truncated to 10.
    return (this / CommonApp.context.resources.displayMetrics.density + 0.5f).toInt()
}

fun Int.sp(): Int {
    return (this * CommonApp.context.resources.displayMetrics.density + 0.5f).toInt()
}
