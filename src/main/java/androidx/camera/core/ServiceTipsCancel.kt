package androidx.camera.core

import com.garsaza.watermark.dialog.ConfirmDialog
import com.garsaza.watermark.tools.extract.ChannelLinkExtractActivity

/**
 * R8 outline kept by ChannelLinkExtractActivity (not part of camera-core): the cancel
 * action of the expired-session prompt, whose button reads "不再提示", so it turns the prompt off
 * for good.
 */
fun serviceTipsCancelListener(action: Int): ConfirmDialog.OnCancelListener = ConfirmDialog.OnCancelListener {
    ChannelLinkExtractActivity.disableServiceTips()
}
