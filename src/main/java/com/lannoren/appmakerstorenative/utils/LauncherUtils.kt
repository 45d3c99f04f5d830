package com.lannoren.appmakerstorenative.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat

import com.lannoren.appmakerstorenative.R

object LauncherUtils {
    /**
     * A fixed id: renaming it creates a new channel and leaves the old one in the system settings.
     */
    private const val PUSH_CHANNEL_ID = "push_channel"

    /**
     * A push notification that opens pendingIntent when tapped and then goes away. On O+ its
     * channel is created first, since a notification on a missing channel is dropped.
     */
    fun getNotificationWithView(context: Context, message: String?, title: String,
                                pendingIntent: PendingIntent): NotificationCompat.Builder {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating an existing channel again keeps the user's settings for it, so this can run
            // on every call.
            manager.createNotificationChannel(NotificationChannel(PUSH_CHANNEL_ID,
                    context.getString(R.string.push_channel_name), NotificationManager.IMPORTANCE_DEFAULT))
        }
        // The channel id must match the one created above.
        return NotificationCompat.Builder(context, PUSH_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
    }
}
