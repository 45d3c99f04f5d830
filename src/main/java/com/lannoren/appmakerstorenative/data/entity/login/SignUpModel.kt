package com.lannoren.appmakerstorenative.data.entity.login

import com.google.gson.annotations.SerializedName

/** The body of an end-user sign-up or update: {"end_user": {...}}. */
class SignUpModel {
    /**
     * Null sends the body without an "end_user" key.
     */
    @SerializedName("end_user")
    var endUser: LoginUser? = null
}
