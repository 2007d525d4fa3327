/*
 * Turns the bulk download action into a copy: if anything is selected, the first selected item's
 * text goes to the clipboard under the label "label" and a centred confirmation toast appears. An
 * empty selection does nothing.
 */
package com.garsaza.watermark.tools.extract.model

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import com.garsaza.watermark.base.kt.CommonApp
import com.garsaza.watermark.utils.ToastUtil
import com.cyberia.douying.common.extension.launch

class TextDownloadViewModel: DownloadStatusViewModel() {

    override fun downloadAllSelect() = launch {
        if (selectItems.isNotEmpty()) {
            //复制到剪切板
            val clipboard =
                CommonApp.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip: ClipData = ClipData.newPlainText(
                "label",
                selectItems[0].text,
            )

            clipboard.setPrimaryClip(clip)

            ToastUtil.showCustomTextCenter("文本已复制")
        }
    }
}
