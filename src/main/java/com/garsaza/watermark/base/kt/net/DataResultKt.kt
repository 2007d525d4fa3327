/*
 * Adds chainable state handlers for DataResult. Each onX runs its action only in the matching
 * state and returns the same result, so calls can be strung together, while fold runs exactly one
 * branch. Since all of them are inline, a bare return inside an action returns from the enclosing
 * function.
 */
package com.garsaza.watermark.base.kt.net

internal fun createError(exception: Throwable): Any =
    DataResult.Error(exception)

internal fun <T> createFailure(value: Any?): Any =
    DataResult.Failure<T>(value)

/**失败处理
 * */
inline fun <T : Any?> DataResult<T>.onFailure(action: (value: T?) -> Unit): DataResult<T> {
    if (isFailure) action(failureOrNull())
    return this
}

/**
 * 加载中
 * */
inline fun <T : Any?> DataResult<T>.onLoading(action: () -> Unit): DataResult<T> {
    if (isLoading) action()
    return this
}


/**
 * 错误处理
 * */
inline fun <T : Any?> DataResult<T>.onError(action: (value: Throwable) -> Unit): DataResult<T> {
    exceptionOrNull()?.let { action(it) }
    return this
}

/**
 * 成功处理
 * */
@Suppress("UNCHECKED_CAST")
inline fun <T : Any?> DataResult<T>.onSuccess(action: (value: T) -> Unit): DataResult<T> {
    // The payload can be null even when T is non-null, because success(null) is allowed.
    if (isSuccess) action(getValue() as T)
    return this
}

@Suppress("UNCHECKED_CAST")
inline fun <T> DataResult<T>.fold(
    onSuccess: (value: T) -> Unit = {},
    onFailure: (value: T?) -> Unit = {},
    onError: (value: Throwable?) -> Unit = {},
    onLoading: (value: DataResult.Load) -> Unit = {}
) {
    when {
        isLoading -> onLoading(getValue() as DataResult.Load)
        isFailure -> onFailure(failureOrNull())
        // exceptionOrNull() is never null in this branch, though the parameter type allows null.
        isError -> onError(exceptionOrNull())
        else -> onSuccess(getValue() as T)
    }
}
