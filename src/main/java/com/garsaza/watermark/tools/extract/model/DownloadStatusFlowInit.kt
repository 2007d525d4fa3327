/*
 * Creates a shared flow with no replay or buffer, so each emit suspends until current subscribers
 * take the value.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.bean.DownBean
import kotlinx.coroutines.flow.MutableSharedFlow

internal object DownloadStatusFlowInit : () -> MutableSharedFlow<DownBean> {
    override fun invoke(): MutableSharedFlow<DownBean> = MutableSharedFlow()
}
