package com.garsaza.watermark.base.kt

import androidx.lifecycle.ViewModel

/**
 * Common base of the app's view models; screens that need no state of their own use it directly.
 */
open class BaseViewModel : ViewModel()
