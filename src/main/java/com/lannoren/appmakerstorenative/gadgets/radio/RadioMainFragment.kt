/*
 * Lists radio stations stored in Realm and starts or pauses playback through
 * MediaStreamingService. A tap sends a play or pause intent and updates mCurrentPlayingId right
 * away. The service then reports its real status through a RadioStatusReceiver, which replaces
 * that id and passes it to the adapter so the icons change. The receiver is built once in onCreate
 * and is registered only from onResume to onPause. Status is requested again on resume and after
 * each data change, so the icons match the service.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.content.LocalBroadcastManager
import android.text.TextUtils

import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmRadioItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment

import io.realm.RealmResults

class RadioMainFragment : BaseRealmGadgetListFragment<RealmRadioItem>() {

    companion object {
        /**
         * Has the same -1 value as the adapter's starting id, so no row is shown as playing.
         */
        private const val NOTHING_PLAYING = -1L
    }

    override fun getNewAdapter(): BaseRealmAdapter<RealmRadioItem> {
        return RadioListAdapter(activity!!)
    }

    private var mRadioReceiver: RadioStatusReceiver? = null
    /**
     * The id that the next tap is compared with: a match means pause, anything else means play.
     */
    private var mCurrentPlayingId: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mRadioReceiver = RadioStatusReceiver(::onStatusChanged, ::onError)
    }

    private fun onStatusChanged(status: Int, id: Long) {
        // If there is no adapter yet, the broadcast is ignored and mCurrentPlayingId is left as it
        // is.
        val adapter: RadioListAdapter? = listAdapter as RadioListAdapter?
        adapter?.let {
            // Example: PLAYING for id 5 gives 5, so row 5 shows pause. Any other status for id 5
            // gives -1, so every row shows play.
            val newId: Long = if (status == MediaStreamingService.STATUS_PLAYING) {
                id
            } else {
                NOTHING_PLAYING
            }
            // The service's state wins, so after a stop the next click plays again.
            mCurrentPlayingId = newId
            adapter.setPlayingStatus(newId)
        }
    }

    private fun onError(id: Long) {
        // STATUS_ERROR is not PLAYING, so the playing id is cleared before the message is shown.
        onStatusChanged(MediaStreamingService.STATUS_ERROR, id)
        showError("Sorry, your phone cannot play radio stream")
    }

    override fun onPause() {
        super.onPause()
        // Broadcasts sent while the fragment is paused are lost, which is why onResume asks for
        // the status again.
        registerBroadcastReceiver(false)
    }

    override fun onResume() {
        super.onResume()
        registerBroadcastReceiver(true)
        // This is called after registering the receiver, so the service's reply has somewhere to
        // arrive.
        MediaStreamingService.getStatusAsync(activity!!)
    }

    private fun registerBroadcastReceiver(register: Boolean) {
        mRadioReceiver?.let {
            val broadcastManager: LocalBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
            when (register) {
                true -> {
                    val intentFilter = IntentFilter(RadioStatusReceiver.ACTION_MEDIA_STREAMING_EVENT)
                    broadcastManager.registerReceiver(it, intentFilter)
                }
                false -> broadcastManager.unregisterReceiver(it)
            }
        }
    }

    override fun getRealmClass(): Class<RealmRadioItem> {
        return RealmRadioItem::class.java
    }

    override fun getSearchableField(): String? {
        return "title"
    }

    override fun onChange(results: RealmResults<RealmRadioItem>) {
        super.onChange(results)
        // Status is requested again after the base class handles new results, so the rebuilt rows
        // get the correct icon.
        MediaStreamingService.getStatusAsync(activity!!)
    }


    override fun onItemClick(position: Int, item: RealmRadioItem) {
        val activity: FragmentActivity? = activity
        activity?.let {
            val currentId: Long = item.id
            // Tapping the station that is playing pauses it, and the id is cleared before the
            // service confirms.
            if (currentId == mCurrentPlayingId) {
                activity.startService(MediaStreamingService.getPausePlayingIntent(it))
                mCurrentPlayingId = NOTHING_PLAYING
            } else {
                val urlOgg: String? = item.urlOgg
                // The urlOgg link is used unless it is null or empty, otherwise url is used. If
                // url is also null, nothing starts and the id stays the same.
                val url = if (TextUtils.isEmpty(urlOgg)) item.url else urlOgg
                url?.let {
                    // Spaces at the start and end of the link are trimmed before it goes into the
                    // intent.
                    activity.startService(MediaStreamingService.getStartServiceAndPlayIntent(activity, url.trim(), currentId, item.title))
                    mCurrentPlayingId = currentId
                }
            }
        }
    }

    override fun getChildFragment(item: RealmRadioItem): Fragment? {
        return null
    }

    override fun isReplaceOneItem(): Boolean {
        return false
    }
}
