package com.garsaza.watermark.base.kt

import android.content.Context
import com.garsaza.watermark.BaseApplication

/**
 * Application context for the Kotlin code (strings, colours, system services).
 */
object CommonApp {
    val context: Context
        get() = BaseApplication.instance
}
