/*
 * Holds the user id of one like, filled by Gson from JSON and made Parcelable through Parcelize.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsfeedLike(
        @SerializedName("dog_pal_users_id")
        var userId : Long = 0
) : Parcelable
