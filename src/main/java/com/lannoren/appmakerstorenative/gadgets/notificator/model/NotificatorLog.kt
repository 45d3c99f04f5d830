/*
 * Holds one notificator log entry. Gson maps it from JSON, with SerializedName binding the
 * snake_case keys. @Parcelize lets it be passed as a Parcelable. Its companion supplies the known
 * marker values and a DiffUtil callback for list adapters.
 */
package com.lannoren.appmakerstorenative.gadgets.notificator.model

import android.os.Parcelable
import android.support.v7.util.DiffUtil
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NotificatorLog(var id: Long,
                          @SerializedName("recipient_name")
                          var recipientName: String?,
                          var marker: String?,
                          @SerializedName("created_at") var createdAt: Long): Parcelable {

    companion object {
        /**
         * Known values for marker. The field is a plain nullable String, so other values are not
         * rejected here.
         */
        const val MARKER_TYPE_WHATSAPP = "whatsapp"
        const val MARKER_TYPE_FB = "facebook_messenger"
        const val MARKER_TYPE_EMAIL = "email"
        const val MARKER_TYPE_SMS = "sms"

        val diffUtilCallback = object : DiffUtil.ItemCallback<NotificatorLog>() {
            // Rows match by id alone, so an entry whose id is unchanged but whose fields differ
            // counts as the same row with changed contents.
            override fun areItemsTheSame(oldItem: NotificatorLog?, newItem: NotificatorLog?): Boolean {
                return oldItem?.id == newItem?.id
            }

            // Data class equality compares all four constructor properties, so any differing field
            // causes a rebind.
            override fun areContentsTheSame(oldItem: NotificatorLog?, newItem: NotificatorLog?): Boolean {
                return oldItem == newItem
            }

        }
    }

}
