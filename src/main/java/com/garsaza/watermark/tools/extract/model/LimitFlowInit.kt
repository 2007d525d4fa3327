/*
 * Creates a new unbuffered, non-replaying shared flow of strings per call.
 */
package com.garsaza.watermark.tools.extract.model

import kotlinx.coroutines.flow.MutableSharedFlow

internal object LimitFlowInit : () -> MutableSharedFlow<String> {
    override fun invoke(): MutableSharedFlow<String> = MutableSharedFlow()
}
