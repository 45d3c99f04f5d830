// Stand-in for Realm's Kotlin extensions (io.realm.kotlin): where<T>() and oneOf.
package io.realm.kotlin

import io.realm.Case
import io.realm.Realm
import io.realm.RealmModel
import io.realm.RealmQuery

inline fun <reified T : RealmModel> Realm.where(): RealmQuery<T> = this.where(T::class.java)

fun <T : RealmModel> RealmQuery<T>.oneOf(propertyName: String, value: Array<String>, casing: Case): RealmQuery<T> =
        this.`in`(propertyName, value, casing)
