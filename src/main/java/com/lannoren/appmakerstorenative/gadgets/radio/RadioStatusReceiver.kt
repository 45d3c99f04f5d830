package com.lannoren.appmakerstorenative.gadgets.radio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class RadioStatusReceiver(private val onStatusChanged: (status: Int, id: Long) -> Unit,
                          private val onError: (id: Long) -> Unit) : BroadcastReceiver() {
    companion object {
        val ACTION_MEDIA_STREAMING_EVENT: String = MediaStreamingService::class.java.`package`.name + ".action_media_streaming_event"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A missing command extra reads as 0 and is passed on as a non-playing status, which
        // clears the pause icon.
        val status: Int = intent.getIntExtra("command", 0)
        // A missing id reads as -1, the same value the adapter treats as nothing playing.
        val id: Long = intent.getLongExtra("id", -1)
        when (status) {
            // status 7 reports a playback error
            7 -> {
                onError(id)
            }
            else -> onStatusChanged(status, id)
        }

    }
}
