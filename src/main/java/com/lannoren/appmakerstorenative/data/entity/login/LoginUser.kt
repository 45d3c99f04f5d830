package com.lannoren.appmakerstorenative.data.entity.login

import com.google.gson.annotations.SerializedName

/** The end-user fields sent in a SignUpModel; only the fields set are sent. */
class LoginUser {
    /**
     * Null keeps profile_access out of the body, so the stored value is untouched.
     */
    @SerializedName("profile_access")
    var profileAccess: String? = null
}
