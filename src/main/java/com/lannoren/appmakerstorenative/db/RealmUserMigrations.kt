/*
 * Upgrades the user Realm schema by adding string fields to RealmUser.
 */
package com.lannoren.appmakerstorenative.db

import android.util.Log
import io.realm.DynamicRealm
import io.realm.RealmMigration

class RealmUserMigrations : RealmMigration {

    override fun migrate(realm: DynamicRealm?, oldVersion: Long, newVersion: Long) {
        Log.d(LOG_TAG, "Migrating from $oldVersion to $newVersion")

        // The checks are not exclusive, so from version 2 both fields are added and from version 3
        // only refLink.
        if (oldVersion < 3L) {
            realm?.schema?.get("RealmUser")?.addField("profileAccess", String::class.java)
        }

        if (oldVersion < 4L) {
            realm?.schema?.get("RealmUser")?.addField("refLink", String::class.java)
        }
    }

    /**
     * Every instance compares equal, which matches the constant hashCode.
     */
    override fun equals(other: Any?): Boolean = other is RealmUserMigrations

    override fun hashCode(): Int = 33

    companion object {
        private const val LOG_TAG = "RealmUserMigrations"
    }
}
