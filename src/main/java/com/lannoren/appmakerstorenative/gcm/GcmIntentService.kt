/*
 * Receives Firebase Cloud Messaging messages and turns each non-empty data payload into a system
 * notification whose tap target depends on the payload's keys. onMessageReceived passes the data
 * map to sendNotification, which asks getPendingIntent for a target. That target is a program
 * step, an event detail stacked on the events list, or a gadget reached through a rebuilt back
 * stack of main screen, list and item detail. When no branch yields an intent, or a branch throws,
 * the notification opens MainActivity. Messages with only a notification part are just logged.
 */
package com.lannoren.appmakerstorenative.gcm

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.util.Log

import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.GadgetTransactionImpl
import com.lannoren.appmakerstorenative.MainActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmGadgetItem
import com.lannoren.appmakerstorenative.gadgets.events.EventsDetailFragment
import com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment
import com.lannoren.appmakerstorenative.gadgets.program.ProgramStepFragment
import com.lannoren.appmakerstorenative.utils.LauncherUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import io.realm.Realm

import java.util.Random

import org.json.JSONException
import org.json.JSONObject

class GcmIntentService:FirebaseMessagingService() {
    /**
     * Filled in onCreate; sendNotification posts through it with ?., so a null manager posts
     * nothing.
     */
    private var notificationMgr: NotificationManager? = null

    override fun onCreate() {
        super.onCreate()
        notificationMgr = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(GcmIntentService.TAG, "From: " + remoteMessage.from)
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(GcmIntentService.TAG, "Message data payload: " + remoteMessage.data)
            sendNotification(remoteMessage.data)
        }

        if (remoteMessage.notification != null) {
            Log.d(GcmIntentService.TAG, "Message Notification Body: " + remoteMessage.notification?.body)
        }
    }

    private fun sendNotification(data:Map<String,String?>) {
        var msg = data.get("message")
        var resultPendingIntent: PendingIntent = getPendingIntent(data)

        val notificationBuilder = LauncherUtils.getNotificationWithView(this,
            msg, getString(R.string.app_name), resultPendingIntent)

        notificationBuilder.setStyle(NotificationCompat.BigTextStyle().bigText(msg))

        // Each notification gets a random id, so new messages appear beside earlier ones instead
        // of replacing them, unless two ids happen to collide.
        val randomGen = Random();
        notificationMgr?.notify(randomGen.nextInt(), notificationBuilder.build())
    }

    /**
     * Keys are checked in a fixed order: calendar_data_id wins over data, which wins over
     * added_widget_id, even when a payload carries several of them. Any exception, such as a
     * non-numeric id or malformed JSON, is printed and falls through to the MainActivity fallback,
     * and so does a null result from a branch.
     */
    private fun getPendingIntent(data:Map<String,String?>): PendingIntent {
        var resultPendingIntent: PendingIntent? = null

        try {
            if (data.containsKey("calendar_data_id")) {
                resultPendingIntent = prepareProgramGadgetPendingIntent(data)
            } else if (data.containsKey("data")) {
                resultPendingIntent = prepareEventGadgetPendingIntent(data)
            } else if (data.containsKey("added_widget_id")) {
                resultPendingIntent = prepareOpenGadgetPendingIntent(data)
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        if(resultPendingIntent == null){
            resultPendingIntent = prepareMainActivityPendingIntent()
        }

        return resultPendingIntent
    }

    private fun prepareMainActivityPendingIntent():PendingIntent{
        // Request code 0 with FLAG_UPDATE_CURRENT makes every fallback notification share one
        // PendingIntent.
        return PendingIntent.getActivity(this, 0,
                Intent(this, MainActivity::class.java),PendingIntent.FLAG_UPDATE_CURRENT )
    }

    private fun prepareProgramGadgetPendingIntent(data: Map<String, String?>): PendingIntent? {
        // Missing ids default to 0. A calendar_data_id of 0 or less yields null, so the caller
        // falls back to the main screen.
        val gadgetId = data.get("added_widget_id")?.toLong() ?: 0L
        var calendarDataId = data.get("calendar_data_id")?.toLong() ?: 0L

        val args = Bundle()
        args.putLong("gadget_id", gadgetId)

        var result: PendingIntent? = null
        if (calendarDataId > 0) {
            args.putLong("calendar_data_arg", calendarDataId)
            val resultIntent = GadgetActivity.getStartIntent(this,
                    ProgramStepFragment::class.java.name, args)
            val stackBuilder = TaskStackBuilder.create(this)
            stackBuilder.addNextIntentWithParentStack(resultIntent)
            // The calendar data id, truncated to Int, is the request code. Notifications for
            // different steps therefore keep distinct PendingIntents, while a repeat for the same
            // step updates the existing one.
            result = stackBuilder.getPendingIntent(calendarDataId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return result
    }

    @Throws(JSONException::class)
    private fun prepareEventGadgetPendingIntent(data: Map<String, String?>): PendingIntent? {
        // Here the ids come from a JSON string under "data". optLong returns 0 for absent keys, so
        // the result is null unless event_id is positive.
        val notificationData = JSONObject(data.get("data"))
        val gadgetId = notificationData.optLong("added_widget_id")
        val calendarDataId = notificationData.optLong("event_id")

        val args = Bundle()
        args.putLong("gadget_id", gadgetId)

        var result: PendingIntent? = null
        if (calendarDataId > 0) {
            args.putLong("param_id", calendarDataId)
            val resultEventsDetailIntent = GadgetActivity.getStartIntent(this,
                    EventsDetailFragment::class.java.name, args)

            val resultEventsMainIntent = GadgetActivity.getStartIntent(this,
                    EventsMainFragment::class.java.name, args)

            val stackBuilder = TaskStackBuilder.create(this)
            // The events list is pushed first and the detail on top of it, so Back from the detail
            // returns to the list.
            stackBuilder.addNextIntentWithParentStack(resultEventsMainIntent)
            stackBuilder.addNextIntent(resultEventsDetailIntent)
            result = stackBuilder.getPendingIntent(calendarDataId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
        }
        return result
    }

    private fun prepareOpenGadgetPendingIntent(data: Map<String, String?>): PendingIntent? {
        val gadgetId = data.get("added_widget_id")?.toLong() ?: 0L
        val itemId = data.get("item_id")?.toLong() ?: 0L
        val guid = data.get("guid")

        // Looks up the gadget's key. If no gadget with this id is stored, the method returns null
        // and the notification opens the main screen.
        val gKey: String? = Realm.getDefaultInstance().use { realm ->
            val gadget = realm.where(RealmGadget::class.java).equalTo("id", gadgetId)
                    .findFirst()
            gadget?.key
        }

        if (gKey != null) {

            var result: PendingIntent? = null
            if (gadgetId > 0) {
                val stackBuilder = TaskStackBuilder.create(this)
                val mainActIntent = Intent(this, MainActivity::class.java)
                mainActIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                stackBuilder.addNextIntentWithParentStack(mainActIntent)

                // The stack starts at MainActivity, and the list screen is added only when the
                // gadget has more than one item. With a count of 1, for example, Back leads from
                // the detail straight to the main screen.
                val count = Realm.getDefaultInstance().use { realm ->
                    realm.where(RealmGadgetItem::class.java)
                            .equalTo("gadgetId", gadgetId)
                            .count()
                }
                if (count > 1) {
                    val gadgetListIntent = GadgetTransactionImpl.getStartIntent(this, gKey, gadgetId)
                    if(gadgetListIntent != null){
                        stackBuilder.addNextIntent(gadgetListIntent)
                    }
                }

                if (itemId > 0) {
                    val gadgetItemDetailsIntent = GadgetTransactionImpl.getStartIntent(this,
                            gKey, gadgetId, itemId, true)
                    if(gadgetItemDetailsIntent != null){
                        gadgetItemDetailsIntent.putExtra("arg_auto_open_url", guid)
                        stackBuilder.addNextIntent(gadgetItemDetailsIntent)
                    }
                }

                // The request code is the item id as an Int. With itemId 0, all notifications
                // without an item share code 0 and update one another's PendingIntent.
                result = stackBuilder.getPendingIntent(itemId.toInt(), PendingIntent.FLAG_UPDATE_CURRENT)
            }
            return result
        } else {
            return null
        }
    }

    companion object {
        val TAG = "GCM Service"
    }
}
