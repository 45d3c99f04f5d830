package com.lannoren.appmakerstorenative.data.network

import android.content.Context
import android.widget.Toast
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse

/**
 * Default handling of a request's outcome: errors are shown as a toast, and onRequestFinished is
 * called after success, failure and no network alike.
 */
open class BaseErrorRequestListener<T>(private val context: Context?) : ErrorRequestListener<T> {

    override fun onRequestSuccess(result: T?) {
        onRequestFinished(true)
    }

    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
        showMessage(errorResponse.error?.message)
        onRequestFinished(false)
    }

    override fun onNoNetwork() {
        showMessage(context?.getString(R.string.error_no_internet_connection))
        onRequestFinished(false)
    }

    /**
     * Override to react once the request is over; success is true only after onRequestSuccess,
     * false after a failure or no network.
     */
    open fun onRequestFinished(success: Boolean) {
    }

    private fun showMessage(message: String?) {
        // Shows nothing without a context, or for a missing or empty message, such as an error
        // without a message.
        if (context != null && !message.isNullOrEmpty()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }
}
