/*
 * Models a request's state as one wrapped value. The marker objects Failure, Error and Load tag
 * the non-success states, and any other value, null included, counts as success. The companion
 * factories build each state, and the is* properties classify it by the marker type. The accessors
 * return the payload or exception, or null when the state does not match.
 */
package com.garsaza.watermark.base.kt.net

import java.io.Serializable

class DataResult<out T> internal constructor(
    private val value: Any?,
) : Serializable {
    /**
     * Because success is any non-marker value, success(null) reports success, and getOrNull() then
     * returns null just as it does for the other states.
     */
    val isSuccess: Boolean get() = value !is Failure<*> && value !is Error && value !is Load
    val isError: Boolean get() = value is Error
    val isLoading: Boolean get() = value is Load

    val isFailure: Boolean get() = value is Failure<*>

    fun getValue(): Any? = value

    /**
     * The Load marker; only valid while isLoading.
     */
    val loading: Load get() = value as Load

    /**
     * The success value, or null for a failure, error or load.
     */
    @Suppress("UNCHECKED_CAST")
    fun getOrNull(): T? = if (isSuccess) value as T else null


    fun exceptionOrNull(): Throwable? {
        return when (value) {
            is Error -> value.exception
            else -> null
        }
    }


    /**
     * The cast to T is unchecked, so a wrong payload type only fails later, where the caller uses
     * the value.
     */
    @Suppress("UNCHECKED_CAST")
    fun failureOrNull(): T? {
        return when (value) {
            is Failure<*> -> value.value as T
            else -> null
        }
    }

    class Failure<out T>(
        @JvmField
        val value: Any?
    ) : Serializable {
        /**
         * Equality and hashing follow the payload, so failures carrying equal values are equal,
         * and a null payload hashes to 0.
         */
        override fun equals(other: Any?): Boolean = other is Failure<*> && value == other.value
        override fun hashCode(): Int = value?.hashCode() ?: 0
        override fun toString(): String = "Failure($value)"
    }

    class Error(@JvmField val exception: Throwable) : Serializable {
        override fun equals(other: Any?): Boolean {
            return other is Error && exception == other.exception
        }

        override fun hashCode(): Int {
            return exception.hashCode()
        }

        override fun toString(): String {
            return "Error($exception)"
        }
    }

    /**
     * Both this constructor and loading() default to -1, and the message may be null.
     */
    class Load(
        var message: Int? =-1
    ) : Serializable

    companion object {

        @Suppress("UNCHECKED_CAST")
        fun <T> success(value: T?): DataResult<T> =
            DataResult(value)

        @Suppress("UNCHECKED_CAST")
        fun <T> failure(value: T): DataResult<T> =
            DataResult(createFailure<T>(value))

        @Suppress("UNCHECKED_CAST")
        fun <T> error(exception: Throwable): DataResult<T> =
            DataResult(createError(exception))

        /**
         * Each call wraps a fresh Load, and Load keeps identity equality, so two loading states
         * never compare equal.
         */
        @Suppress("UNCHECKED_CAST")
        fun <T> loading(value: Int? = -1): DataResult<T> = DataResult(Load(value))
    }
}
