/*
 * Holds one member's profile as parsed from JSON, with Gson's serialized names mapping the
 * snake_case keys to these properties. It is Parcelable so it can be passed between Android
 * components. The companion DiffUtil callback lets list adapters match items by id and then
 * compare their full contents.
 */
package com.lannoren.appmakerstorenative.gadgets.dogpal.model

import android.os.Parcelable
import android.support.v7.util.DiffUtil

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
data class NewsfeedMember(

        var id: Long = 0,

        var login: String? = null,

        var email: String? = null,

        @SerializedName("first_name")
        var firstName: String? = null,

        @SerializedName("last_name")
        var lastName: String? = null,

        var address: String? = null,

        var zip: String? = null,

        var city: String? = null,

        var phone: String? = null,

        var avatar: String? = null,

        var birth: Long = 0,

        @SerializedName("birthdate")
        var birthdateStr: String? = null,

        var female: Boolean? = null,

        @SerializedName("contact_email")
        var contactEmail: String? = null,

        @SerializedName("country_id")
        var countryId: Long = 0,

        @SerializedName("is_followed_by_current_user")
        var following: Boolean = false,

        @SerializedName("dog_pal_profile")
        var profileAccess: String? = "private"

) : Parcelable {

        companion object {

                /**
                 * Stuff for comparison items in [RecyclerView.Adapter]
                 */
                val diffUtilItemCallback = object : DiffUtil.ItemCallback<NewsfeedMember>() {

                        // Identity is the id alone, so a member whose name changes is still the
                        // same row; two null items also count as the same.
                        override fun areItemsTheSame(oldItem: NewsfeedMember?, newItem: NewsfeedMember?)
                                        = oldItem?.id == newItem?.id

                        // Data-class equality compares every constructor property, so flipping
                        // following from false to true marks the row as changed.
                        override fun areContentsTheSame(oldItem: NewsfeedMember?, newItem: NewsfeedMember?)
                                        = oldItem == newItem

                }

        }
}
