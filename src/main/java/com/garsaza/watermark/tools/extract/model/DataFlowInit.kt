/*
 * Factory that gives each caller a fresh state flow whose initial value is an empty list.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import kotlinx.coroutines.flow.MutableStateFlow

internal object DataFlowInit : () -> MutableStateFlow<List<DownBean>> {
    override fun invoke(): MutableStateFlow<List<DownBean>> = MutableStateFlow(mutableListOf())
}
