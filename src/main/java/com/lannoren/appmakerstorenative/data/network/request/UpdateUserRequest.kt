package com.lannoren.appmakerstorenative.data.network.request

import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo

/**
 * Sends the changed fields of the signed-in user and stores the user the server answers.
 */
class UpdateUserRequest(val signUp: SignUpModel) : BaseRetrofitRequest<RealmUser>() {

    override fun loadDataFromNetwork(): RealmUser? =
            service?.endUserUpdate(signUp)?.also { LoginUpdateUserInfo.saveUser(it) }
}
