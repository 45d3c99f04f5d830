/*
 * The states a ViewModelResult can report: loading, success, failure, or empty data.
 */
package com.lannoren.appmakerstorenative.base

enum class ViewModelStatus {
    FAIL,
    SUCCESS,
    PROGRESS,
    EMPTY_DATA
}
