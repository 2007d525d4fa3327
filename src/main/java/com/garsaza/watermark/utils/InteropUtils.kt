/*
 * Groups stateless static helpers, exposed to Java through @JvmStatic, that wrap Kotlin
 * intrinsics, unsigned array indexing, OpenCV conversions, SDK callbacks and StringBuilder
 * appends. No helper calls another. The file-level suppressions allow references to library
 * members that are normally inaccessible.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.garsaza.watermark.utils

import android.util.Base64
import android.util.Log
import com.lxj.xpopup.util.FuckRomUtils
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.umeng.commonsdk.debug.UMLogUtils
import kotlin.jvm.internal.Intrinsics
import kotlinx.coroutines.flow.noImpl
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.utils.Converters

/**
 * Shared helpers for logging, null-checked iteration, unsigned array access and string building.
 */
object InteropUtils {
    @JvmStatic
    fun logException(errorMsg: String, e: Exception, tag: String) {
        // The exception's toString follows errorMsg with no separator, and no stack trace is
        // logged.
        Log.e(tag, errorMsg + e)
    }

    @JvmStatic
    fun logThrowable(errorMsg: String, e: Throwable, tag: String) {
        Log.e(tag, errorMsg + e)
    }

    @JvmStatic
    fun checkedLength(sequence: CharSequence?, sequenceName: String, block: Function1<*, *>?, blockName: String): Int {
        // checkNotNullParameter throws a NullPointerException naming the parameter when the value
        // is null, so the !! below only sees non-null input. block is checked but never invoked.
        Intrinsics.checkNotNullParameter(sequence, sequenceName)
        Intrinsics.checkNotNullParameter(block, blockName)
        return sequence!!.length
    }

    @JvmStatic
    fun checkedIterator(iterable: Iterable<*>?, iterableName: String, block: Function1<*, *>?, blockName: String): Iterator<*> {
        Intrinsics.checkNotNullParameter(iterable, iterableName)
        Intrinsics.checkNotNullParameter(block, blockName)
        return iterable!!.iterator()
    }

    @JvmStatic
    fun flowNoImpl(): KotlinNothingValueException {
        noImpl()
        return KotlinNothingValueException()
    }

    @JvmStatic
    fun checkedSequenceIterator(sequence: Sequence<*>?, sequenceName: String, block: Function1<*, *>?, blockName: String): Iterator<*> {
        Intrinsics.checkNotNullParameter(sequence, sequenceName)
        Intrinsics.checkNotNullParameter(block, blockName)
        return sequence!!.iterator()
    }

    @JvmStatic
    fun intRangeIterator(start: Int, endInclusive: Int) = (start..endInclusive).iterator()

    @JvmStatic
    fun <R> CharSequence.applyToChar(index: Int, block: (Char) -> R): R = block(this[index])

    @JvmStatic
    fun <R> UIntArray.applyToUInt(index: Int, block: (UInt) -> R): R = block(this[index])

    @JvmStatic
    fun <R> ULongArray.applyToULong(index: Int, block: (ULong) -> R): R = block(this[index])

    @JvmStatic
    fun <R> UByteArray.applyToUByte(index: Int, block: (UByte) -> R): R = block(this[index])

    @JvmStatic
    fun <R> UShortArray.applyToUShort(index: Int, block: (UShort) -> R): R = block(this[index])

    @JvmStatic
    infix fun UInt.addUnsignedInt(other: Int): UInt = this + other.toUInt()

    @JvmStatic
    fun IntRange.rangeEndPlus(dp: Int) = endInclusive + dp

    @JvmStatic
    fun Mat.convertMatPairToVectors(
        contours: MutableList<Mat>,
        mHierarchy: Mat,
        hierarchy: MutableList<Mat>
    ) {
        // Each input Mat is released right after its contents are converted, so callers must not
        // use the receiver or mHierarchy afterwards.
        Converters.Mat_to_vector_Mat(this, contours)
        this.release()
        Converters.Mat_to_vector_Mat(mHierarchy, hierarchy)
        mHierarchy.release()
    }

    @JvmStatic
    fun StringBuilder.buildChannelString(c: Int, s: String, channel: Int, suffix: String): String {
        val builder1 = this
        with(builder1) {
            append(c)
            append(s)
            // CvType.channels extracts the channel count from an OpenCV type code, so channel is
            // expected to be a type code, not a count.
            append(CvType.channels(channel))
            append(suffix)
            return builder1.toString()
        }
    }

    @JvmStatic
    fun notifyUiError(code: Int, msg: String, detail: String, mListener: IUiListener) {
        mListener.onError(UiError(code, msg, detail))
    }

    @JvmStatic
    fun <K, V> MutableMap<K, in ArrayList<V>>.putNewListInMap(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }

    @JvmStatic
    fun <K, V> LinkedHashMap<K, in ArrayList<V>>.putNewListInLinkedMap(key: K): ArrayList<V> = ArrayList<V>().also { put(key, it) }

    @JvmStatic
    fun noOp() {}

    @JvmStatic
    fun isCurrentRom(currentRomString: String): Boolean {
        return currentRomString == FuckRomUtils.getRomInfo().name
    }

    @JvmStatic
    fun appendUrl(s: String, builder: StringBuilder): String {
        builder.append(UMLogUtils.makeUrl(s));
        return builder.toString();
    }

    @JvmStatic
    fun appendBase64Encoded(tempString: String, flag:Int, valueBuilder:StringBuilder, uriGetInfoBuffer: StringBuffer) {
        // The text's UTF-8 bytes are encoded with the given Base64 flags. Then the builder's
        // entire contents, not only the new text, are appended to the buffer.
        valueBuilder.append(
            Base64.encodeToString(tempString.toByteArray(Charsets.UTF_8), flag)
        )
        uriGetInfoBuffer.append(valueBuilder.toString())
    }
}
