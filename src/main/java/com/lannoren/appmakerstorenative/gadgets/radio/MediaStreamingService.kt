package com.lannoren.appmakerstorenative.gadgets.radio

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.IBinder
import android.support.v4.content.LocalBroadcastManager

/**
 * Plays one radio stream at a time with the platform's MediaPlayer. Every change of state is
 * broadcast locally as RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT with the extras "command"
 * (one of the STATUS_ values) and "id" (the station).
 */
class MediaStreamingService : Service() {

    private var mPlayer: MediaPlayer? = null
    /**
     * Kept after the player is released, so later broadcasts still name the last station asked
     * for.
     */
    private var mStationId: Long = NO_STATION
    /**
     * It can be PREPARING without that state ever being broadcast; see play.
     */
    private var mStatus: Int = STATUS_STOPPED

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action only runs the stop check below.
        when (intent?.action) {
            ACTION_PLAY -> play(intent.getStringExtra(EXTRA_URL), intent.getLongExtra(EXTRA_ID, NO_STATION))
            ACTION_PAUSE -> pause()
            ACTION_STATUS -> broadcastStatus()
        }
        // With nothing playing or paused the service is not needed until the next command
        if (mPlayer == null) stopSelf(startId)
        // If the process is killed, the service is not restarted and the stream is lost.
        return START_NOT_STICKY
    }

    private fun play(url: String?, id: Long) {
        val player = mPlayer
        // The paused station resumes; any other one replaces it
        if (player != null && id == mStationId && mStatus == STATUS_PAUSED) {
            player.start()
            setStatus(STATUS_PLAYING)
            return
        }
        // A second play for the station already preparing is ignored, so preparation does not
        // start over.
        if (player != null && id == mStationId && mStatus == STATUS_PREPARING) return
        // Any other request drops the current player first, so at most one stream exists.
        releasePlayer()
        // The id is set before the URL check, so an error broadcast names the requested station.
        mStationId = id
        if (url == null) {
            setStatus(STATUS_ERROR)
            return
        }
        val newPlayer = MediaPlayer()
        mPlayer = newPlayer
        newPlayer.setAudioAttributes(AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build())
        // prepareAsync returns at once; playback starts here once the stream is ready.
        newPlayer.setOnPreparedListener {
            it.start()
            setStatus(STATUS_PLAYING)
        }
        newPlayer.setOnErrorListener { _, _, _ ->
            releasePlayer()
            setStatus(STATUS_ERROR)
            // Returning true marks the error as handled, so the completion listener does not also
            // run for it.
            true
        }
        newPlayer.setOnCompletionListener {
            releasePlayer()
            setStatus(STATUS_STOPPED)
        }
        try {
            // A bad URL or a bad player state throws here, and the half-built player is released
            // below.
            newPlayer.setDataSource(url)
            newPlayer.prepareAsync()
            // Not broadcast: the list keeps the station the user chose until it plays or fails
            mStatus = STATUS_PREPARING
        } catch (e: Exception) {
            releasePlayer()
            setStatus(STATUS_ERROR)
        }
    }

    /**
     * Anything but a playing stream is stopped, and STOPPED is broadcast even when nothing was
     * playing.
     */
    private fun pause() {
        val player = mPlayer
        if (player != null && mStatus == STATUS_PLAYING) {
            player.pause()
            setStatus(STATUS_PAUSED)
        } else {
            // Pausing a stream still preparing drops it
            releasePlayer()
            setStatus(STATUS_STOPPED)
        }
    }

    private fun releasePlayer() {
        // A released player cannot be used again, so the field is cleared with it.
        mPlayer?.release()
        mPlayer = null
    }

    private fun setStatus(status: Int) {
        mStatus = status
        broadcastStatus()
        // An error is told once; after it nothing plays
        if (status == STATUS_ERROR) mStatus = STATUS_STOPPED
    }

    private fun broadcastStatus() {
        val intent = Intent(RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT)
                .putExtra(EXTRA_COMMAND, mStatus)
                .putExtra(EXTRA_ID, mStationId)
        // Local broadcast: only receivers inside this app get it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun onDestroy() {
        // Releases the stream whenever the service ends, whether through stopSelf or the system.
        releasePlayer()
        super.onDestroy()
    }

    companion object {
        /**
         * These numbers travel in the "command" extra, and receivers compare against them.
         */
        const val STATUS_STOPPED = 0
        const val STATUS_PLAYING = 1
        const val STATUS_PAUSED = 2
        const val STATUS_PREPARING = 3
        const val STATUS_ERROR = 7

        const val EXTRA_COMMAND = "command"
        const val EXTRA_ID = "id"
        private const val EXTRA_URL = "url"
        private const val NO_STATION = -1L

        private const val ACTION_PLAY = "com.lannoren.appmakerstorenative.radio.PLAY"
        private const val ACTION_PAUSE = "com.lannoren.appmakerstorenative.radio.PAUSE"
        private const val ACTION_STATUS = "com.lannoren.appmakerstorenative.radio.STATUS"

        fun getStartServiceAndPlayIntent(context: Context, url: String, id: Long, title: String?): Intent =
                Intent(context, MediaStreamingService::class.java).setAction(ACTION_PLAY)
                        .putExtra(EXTRA_URL, url)
                        .putExtra(EXTRA_ID, id)

        fun getPausePlayingIntent(context: Context): Intent =
                Intent(context, MediaStreamingService::class.java).setAction(ACTION_PAUSE)

        /**
         * Asks the service to broadcast its current state.
         */
        fun getStatusAsync(context: Context) {
            // The answer comes as a broadcast. If the service was not running, it starts,
            // broadcasts STOPPED with station -1, and stops itself.
            context.startService(Intent(context, MediaStreamingService::class.java).setAction(ACTION_STATUS))
        }
    }
}
