package com.lannoren.appmakerstorenative.data.network.request

import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest

/**
 * Asks the server to email instructions for resetting the password of the account with this email.
 */
class ForgotPasswordRequest(val type: Int, val email: String) : BaseRetrofitRequest<Void>() {

    override fun loadDataFromNetwork(): Void? {
        val body = JsonObject()
        // The body is {"type": <type>, "email": <email>}, with type sent as a number.
        body.addProperty("type", type)
        body.addProperty("email", email)
        return service?.restorePassword(body)
    }
}
