/*
 * Models one notificator text template that Gson reads from JSON and @Parcelize makes Parcelable.
 * Its companion gives a DiffUtil callback that matches rows by id and compares contents through
 * data class equality over id, text and createdAt.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator.model

import android.os.Parcelable
import android.support.v7.util.DiffUtil
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificatorTemplate(var id: Long,
                               var text: String?,
                               @SerializedName("created_at") var createdAt: Long): Parcelable {

    companion object {
        const val TEMPORARY_ID = 0L

        val diffUtilCallback = object : DiffUtil.ItemCallback<NotificatorTemplate>() {
            // When both items are null, null == null gives true, so they count as the same item.
            override fun areItemsTheSame(oldItem: NotificatorTemplate?, newItem: NotificatorTemplate?): Boolean {
                return oldItem?.id == newItem?.id
            }

            // Equality covers id, text and createdAt, so an edited text under the same id shows up
            // as changed contents.
            override fun areContentsTheSame(oldItem: NotificatorTemplate?, newItem: NotificatorTemplate?): Boolean {
                return oldItem == newItem
            }

        }
    }

}
