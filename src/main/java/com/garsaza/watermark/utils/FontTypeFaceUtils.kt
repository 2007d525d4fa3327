/*
 * Loads typefaces from the application's assets and caches one per asset path, so repeated calls
 * with the same path return the same Typeface instance. A concurrent map holds one AtomicReference
 * slot per path. Callers race first to create the slot and then to fill it, and a loser reads the
 * winner's value on the next loop pass.
 */
package com.garsaza.watermark.utils

import android.graphics.Typeface
import com.garsaza.watermark.BaseApplication
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicReference

object FontTypeFaceUtils {
    const val VIP_NUM = "font/vipNum.ttf"

    const val ALI_MAMA_SHU_HEI = "font/ShuHei-Bold.ttf"

    /**
     * 阿里巴巴普惠体 重
     */
    const val ALI_BABA_PUHUITI_HEAVY = "font/ALIBABA-PUHUITI-HEAVY.OTF"
    const val MOHAVE_BOLD = "font/Mohave-Bold.ttf"

    private val fontMap = ConcurrentHashMap<String, AtomicReference<Typeface>>()

    @JvmStatic
    fun getFontType(fontString: String = ALI_BABA_PUHUITI_HEAVY): Typeface {
        while (true) {
            var updated = false
            val ref = fontMap[fontString] ?: run {
                val new = AtomicReference<Typeface>()
                // putIfAbsent returns the slot another thread inserted first, so every caller ends
                // up sharing one reference per path.
                fontMap.putIfAbsent(fontString, new) ?: new
            }

            val x = ref.get()
            if (x != null) {
                return x
            }
            // Several threads may load the same asset here at once, but only one result is ever
            // stored and returned.
            val newValue = Typeface.createFromAsset(BaseApplication.instance.assets, fontString)
            // Retry while the slot is still empty; if another caller filled it, read that value on the next pass
            while (true) {
                if (ref.compareAndSet(null, newValue)) {
                    updated = true
                    break
                } else if (ref.get() != null) {
                    break
                }
            }
            if (updated) {
                return newValue
            }
        }
    }

}
