package com.lannoren.appmakerstorenative.managers

import com.lannoren.appmakerstorenative.db.RealmUserMigrations
import io.realm.Realm
import io.realm.RealmConfiguration

/**
 * The user realm: the signed-in end user's data, kept apart from the app's content.
 */
object RealmUtils {
    private const val USER_REALM_NAME = "user.realm"
    /**
     * Raise this with each user-realm model change, alongside a step in RealmUserMigrations.
     */
    private const val USER_REALM_SCHEMA_VERSION = 4L

    /**
     * Built once, on first use, and shared by every instance opened.
     */
    private val userRealmConfiguration: RealmConfiguration by lazy {
        RealmConfiguration.Builder()
                .name(USER_REALM_NAME)
                .schemaVersion(USER_REALM_SCHEMA_VERSION)
                .migration(RealmUserMigrations())
                .build()
    }

    /**
     * The caller closes the returned instance.
     */
    @JvmStatic
    fun getUserRealm(): Realm = Realm.getInstance(userRealmConfiguration)
}
