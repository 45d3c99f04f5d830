/*
 * Fetches the app status in the background, stores it in Realm and downloads every gadget reported
 * as changed. Gadgets keyed "promo" also get their promo content. One RxJava pipeline runs per
 * service instance, and later start commands only replace the stored intent. That means the result
 * receiver from the latest start is the one notified. The companion flag set by stop() makes
 * pipeline stages still in flight skip the notification and Realm writes. When the pipeline
 * terminates it signals the receiver and stops the service; onDestroy cancels the notification and
 * disposes the pipeline.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.support.v4.app.NotificationCompat

import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.managers.RealmContentManager

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

class GadgetUpdateService : Service() {

    /**
     * Lazy, so the application component is looked up only when the pipeline first calls the API.
     */
    private val mApi: LannorenApi by lazy {
        AMSApplication.get(this).apiComponent.api
    }
    private val mCompositeDisposable = CompositeDisposable()
    private var mIsRunning = false
    private var mIntent : Intent? = null

    override fun onCreate() {
        super.onCreate()
        // Clears a flag left set by an earlier stop(), so a new instance writes and notifies
        // again.
        mIsStopped = false
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Overwritten on every start command, even while an update is already running.
        mIntent = intent
        if (!mIsRunning) {
            mIsRunning = true
            startUpdating()
        }
        // START_STICKY lets the system recreate the service with a null intent, which
        // sendUpdateResult tolerates.
        return Service.START_STICKY
    }

    /**
     * Main logic. Get all updates, update records and load updated widgets from server.
     */
    private fun startUpdating() {
        // fromCallable defers the status request until subscription, which happens on the io
        // scheduler.
        val updateGadgetsDisposable = Flowable.fromCallable { mApi.appStatusRequest }
                .map { appStatusSettings ->
                    val realm = Realm.getDefaultInstance()
                    // use closes this thread's Realm after the block, and the block's result, the
                    // list of updates, flows to the next stage.
                    realm.use {
                        RealmContentManager.updateAppStatus(realm, appStatusSettings!!)
                        val widgetsUpToDate = RealmContentManager.getWidgetUpdates(realm, appStatusSettings)
                        // The notification appears only when at least one gadget needs updating
                        // and stop() has not been called.
                        if (!widgetsUpToDate.isEmpty() && !mIsStopped) {
                            showNotification()
                        }
                        return@use widgetsUpToDate
                    }

                }
                .flatMap { updates -> Flowable.fromIterable(updates) }
                .parallel()
                .runOn(Schedulers.io())
                .map { update ->
                    val gadget = mApi.getGadget(update.id, null)
                    // The stored gadget carries the timestamp from the status update, not the one
                    // returned by the gadget request.
                    gadget.updatedAt = update.updatedAt
                    return@map gadget
                }
                .map { gadget ->
                    if (!mIsStopped) {
                        // Each parallel worker opens its own Realm because Realm instances cannot
                        // cross threads.
                        val realm = Realm.getDefaultInstance()
                        realm.use {
                            RealmContentManager.addGadgetToRealm(realm, gadget)
                            // Promo content is fetched and saved on the same worker thread with
                            // the same Realm.
                            if (gadget.key == "promo")
                                updatePromoGadget(realm, gadget.id!!)
                        }

                    }
                }
                .sequentialDelayError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate {
                    // sequentialDelayError merges the parallel rails and holds back errors until
                    // all rails finish, so one failed gadget does not cancel the rest. This runs
                    // on the main thread after completion or error alike, so the receiver is told
                    // and the service stops either way.
                    sendUpdateResult()
                    stopSelf()
                }
                .subscribe({}, { it.printStackTrace() })
        // Held so onDestroy can dispose a pipeline still in flight.
        mCompositeDisposable.add(updateGadgetsDisposable)
    }


    private fun showNotification() {
        val notificationService = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val updatingNotification = NotificationCompat.Builder(applicationContext, "com.cariapps.apps.appGOM"+"gadgets_update_channel")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.notification_updating_gadgets))
                .build()
        // The same id lets cancelNotification remove it.
        notificationService.notify(NOTIFICATION_ID, updatingNotification)
    }

    private fun cancelNotification() {
        val notificationService = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationService.cancel(NOTIFICATION_ID)
    }

    private fun updatePromoGadget(realm: Realm, gadgetId: Long) {
        val promoContent = mApi.getPromoContent(gadgetId)
        // copyToRealmOrUpdate overwrites the record with the same primary key or inserts a new
        // one.
        realm.executeTransaction { it.copyToRealmOrUpdate(promoContent) }
    }

    private fun sendUpdateResult() {
        // A receiver exists only if start() was given one; it gets RESULT_OK even when the
        // pipeline ended with an error.
        if (mIntent != null && mIntent!!.hasExtra(UPDATE_RECEIVER)) {
            val resultReceiver = mIntent!!.getParcelableExtra<ResultReceiver>(UPDATE_RECEIVER)
            resultReceiver?.send(Activity.RESULT_OK, Bundle.EMPTY)
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        // Only started, never bound, so binding throws.
        throw UnsupportedOperationException()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelNotification()
        // Disposing cancels the pipeline, so doOnTerminate does not run and no result is sent.
        mCompositeDisposable.clear()
    }

    companion object {

        const val UPDATE_RECEIVER = "com.cariapps.apps.appGOM"+".update_receiver"
        const val NOTIFICATION_ID = 3
        /**
         * Lives in the companion, so the flag is shared across instances and read by worker
         * threads.
         */
        private var mIsStopped: Boolean = false

        fun start(context: Context, resultReceiver: ResultReceiver? = null) {
            val startServiceIntent = Intent(context, GadgetUpdateService::class.java)
            // The extra is added only when a receiver is supplied.
            resultReceiver?.let { startServiceIntent.putExtra(UPDATE_RECEIVER, it) }
            context.startService(startServiceIntent)
        }

        /**
         * Stop updating service
         */
        fun stop(context: Context) {
            val stopServiceIntent = Intent(context, GadgetUpdateService::class.java)
            context.stopService(stopServiceIntent)
            // Pipeline stages still running check this flag to skip the notification and Realm
            // writes.
            mIsStopped = true
        }

    }

}
