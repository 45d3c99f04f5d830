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
        // A missing command extra reads as STATUS_STOPPED and is passed on as a non-playing status, which
        // clears the pause icon.
        val status: Int = intent.getIntExtra(MediaStreamingService.EXTRA_COMMAND, MediaStreamingService.STATUS_STOPPED)
        // A missing id reads as -1, the same value the adapter treats as nothing playing.
        val id: Long = intent.getLongExtra(MediaStreamingService.EXTRA_ID, -1)
        when (status) {
            MediaStreamingService.STATUS_ERROR -> {
                onError(id)
            }
            else -> onStatusChanged(status, id)
        }

    }
}
