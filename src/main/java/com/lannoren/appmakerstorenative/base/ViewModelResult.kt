/*
 * Wraps a view-model outcome as a status plus an optional throwable or result. Each factory fills
 * only the field that fits its status: FAIL carries a throwable, SUCCESS carries a result, and
 * PROGRESS and EMPTY_DATA carry neither.
 */
package com.lannoren.appmakerstorenative.base

open class ViewModelResult<T>(val status: ViewModelStatus, val throwable: Throwable? = null, val result: T? = null) {

    companion object {

        fun <T> error(t: Throwable): ViewModelResult<T> {
            return ViewModelResult(ViewModelStatus.FAIL, t)
        }

        fun <T> success(result: T): ViewModelResult<T> {
            return ViewModelResult(ViewModelStatus.SUCCESS, result = result)
        }

        fun <T> progress(): ViewModelResult<T> {
            return ViewModelResult(ViewModelStatus.PROGRESS)
        }

        fun <T> empty(): ViewModelResult<T> {
            return ViewModelResult(ViewModelStatus.EMPTY_DATA)
        }
    }
}
