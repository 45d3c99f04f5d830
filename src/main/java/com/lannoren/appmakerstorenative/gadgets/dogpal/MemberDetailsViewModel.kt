/*
 * Supplies a member detail screen with two cached LiveData values: a location label built from a
 * local Realm country lookup plus the member's city, and a flag saying whether the profile may be
 * viewed. Each value is worked out only on the first request and the same LiveData is returned
 * afterwards. Background work runs on the IO scheduler, and its Disposable is handed to the base
 * class's composite.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal

import android.app.Application
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.lannoren.appmakerstorenative.AMSApplication
import com.lannoren.appmakerstorenative.base.BaseAndroidViewModel
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.dogpal.model.NewsfeedMember
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import kotlin.io.use

class MemberDetailsViewModel(app: Application) : BaseAndroidViewModel(app) {

    private val mCurrentUserId: Long
    private val mCountryLiveData: MutableLiveData<String> = MutableLiveData()
    private val mApi: LannorenApi

    private var mProfileAccessLiveData: MutableLiveData<Boolean>? = null

    fun getCountryLiveData(member: NewsfeedMember): MutableLiveData<String> {
        // The lookup starts only while the LiveData holds no value; once posted, later calls reuse
        // it whatever member they pass.
        if (mCountryLiveData.value == null) {
            getCountry(member)
        }

        return mCountryLiveData
    }

    private fun getCountry(member: NewsfeedMember) {
        val disposable: Disposable = Single.fromCallable {
            val realm: Realm = Realm.getDefaultInstance()
            realm.use {
                val country: Country? = realm.where(Country::class.java).equalTo("id",
                    member.countryId).findFirst()
                // Null or blank parts are dropped and the rest joined with ", ", so country
                // "France" and city "Lyon" give "France, Lyon", a blank city gives "France", and
                // neither gives an empty string.
                val text: String = listOf(country?.name, member.city).filterNot { text ->
                    text.isNullOrBlank()
                }.joinToString()
                // postValue is used because this callable runs on an IO thread.
                mCountryLiveData.postValue(text)
            }
        }.subscribeOn(Schedulers.io()).subscribe()

        addToCompositeDisposable(disposable)
    }

    fun checkProfileAccess(member: NewsfeedMember, gadgetId: Long): LiveData<Boolean> {

        if (mProfileAccessLiveData == null) {
            mProfileAccessLiveData = MutableLiveData()
            val profileAccess: String? = member.profileAccess
            // Any other value, null included, leaves the LiveData without a value, so observers
            // receive nothing.
            when (profileAccess) {
                "private" -> {
                    mProfileAccessLiveData?.setValue(false)
                }
                "public" -> {
                    mProfileAccessLiveData?.setValue(true)
                }
                "followers_only" -> {
                    // Asks the API whether the current user follows this member; on error the
                    // trace is only printed and the LiveData stays empty.
                    val disposable: Disposable = Single.fromCallable { mApi.
                        isFollowing(gadgetId, mCurrentUserId, member.id) }
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                            Consumer{
                                mProfileAccessLiveData?.postValue(it)
                            },
                            Consumer {
                                it.printStackTrace()
                            }
                        )

                    addToCompositeDisposable(disposable)
                }
            }
        }

        return mProfileAccessLiveData!!
    }

    init {
        val user: RealmUser? = RealmUser.getUser()
        // Falls back to 0 when no user is stored.
        mCurrentUserId = user?.id ?: 0L
        mApi = AMSApplication.get(app).apiComponent.api
    }
}
