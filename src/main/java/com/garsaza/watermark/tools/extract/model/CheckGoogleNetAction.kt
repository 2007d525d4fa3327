/*
 * Emits a single connectivity flag to the given collector.
 */
package com.garsaza.watermark.tools.extract.model

import com.garsaza.watermark.utils.NetworkUtils
import kotlinx.coroutines.flow.FlowCollector

internal class CheckGoogleNetAction(val needLadder: Boolean) {
    suspend operator fun invoke(collector: FlowCollector<Boolean>) {
        // When needLadder is false, the network check is skipped and true is emitted; otherwise
        // NetworkUtils decides.
        val hasGoogleAccess = if (needLadder) {
            NetworkUtils.isNetworkConnectedToGoogle()
        } else {
            true
        }
        collector.emit(hasGoogleAccess)
    }
}
