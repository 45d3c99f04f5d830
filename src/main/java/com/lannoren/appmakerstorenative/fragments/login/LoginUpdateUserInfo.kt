package com.lannoren.appmakerstorenative.fragments.login

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.managers.RealmUtils

/**
 * Keeps the signed-in end user stored in the user realm up to date with the server.
 */
object LoginUpdateUserInfo {

    /**
     * Loads the signed-in user (end_users/me.json) and stores it; does nothing for a guest.
     */
    fun updateUserFromServer(spiceManager: AppSpiceManager?) {
        // A guest has no session, so no request is sent.
        if (!UserToken.isAuthorized()) return
        // No listener: the request stores the user itself in loadDataFromNetwork.
        spiceManager?.execute(UserInfoRequest(), null as ErrorRequestListener<RealmUser>?)
    }

    /**
     * Replaces the stored user (and the rows it carries) with the given one.
     */
    fun saveUser(user: RealmUser) {
        RealmUtils.getUserRealm().use { realm ->
            realm.executeTransaction {
                // Removes any other stored user first, so the realm holds only one.
                it.where(RealmUser::class.java).findAll().deleteAllFromRealm()
                it.insertOrUpdate(user)
            }
        }
    }

    /**
     * Forgets the signed-in user on this device (the profile menu's log out): the app is then used as a guest.
     */
    fun logout() {
        RealmUtils.getUserRealm().use { realm ->
            realm.executeTransaction {
                // Token, user and points go in one transaction, so none is left behind if it
                // fails.
                it.delete(UserToken::class.java)
                it.delete(RealmUser::class.java)
                it.delete(PointDetails::class.java)
            }
        }
    }

    private class UserInfoRequest : BaseRetrofitRequest<RealmUser>() {
        /**
         * Stored before the result is returned; a null reply stores nothing.
         */
        override fun loadDataFromNetwork(): RealmUser? = service?.loginUserItem?.also { saveUser(it) }
    }
}
