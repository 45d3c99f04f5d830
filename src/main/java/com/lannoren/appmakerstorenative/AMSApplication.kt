package com.lannoren.appmakerstorenative

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.ConditionalLogicDeserializer
import com.lannoren.appmakerstorenative.data.network.CountryDeserializer
import com.lannoren.appmakerstorenative.data.network.DeliveryLocationSerializerDeserializer
import com.lannoren.appmakerstorenative.data.network.GadgetDeserializer
import com.lannoren.appmakerstorenative.data.network.LannorenApi
import com.lannoren.appmakerstorenative.data.network.RealmListLongDeserializer
import com.lannoren.appmakerstorenative.data.network.RealmListStringDeserializer
import com.lannoren.appmakerstorenative.data.realm.ConditionalLogicContainer
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.data.realm.RealmString
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.di.DaggerYoutubeComponent
import com.lannoren.appmakerstorenative.di.YoutubeComponent
import com.lannoren.appmakerstorenative.di.YoutubeModule

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import retrofit.RestAdapter
import retrofit.converter.GsonConverter

/**
 * The application: sets up Realm, the builder's API and the notification channel for gadget updates.
 */
class AMSApplication : Application() {

    /**
     * Built on first use, so the REST adapter and Gson are created once per process and shared by
     * every spice manager that asks for the API.
     */
    val apiComponent: ApiComponent by lazy { ApiComponent() }

    @get:JvmName("youTubeComponentValue") // getYouTubeComponent() below has the getter's JVM name
    private val youTubeComponent: YoutubeComponent by lazy {
        // The module gets the application, not an activity, so the lazily built component can live
        // as long as the process.
        DaggerYoutubeComponent.builder().youtubeModule(YoutubeModule(this)).build()
    }

    override fun onCreate() {
        super.onCreate()
        // Realm.init must run before setDefaultConfiguration, and both before any
        // Realm.getDefaultInstance in activities or fragments.
        Realm.init(this)
        // The content is downloaded again at each start, so a changed schema simply starts empty.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel GadgetUpdateService posts its "updating gadgets" notification to.
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel with an existing id does not add a second one, so this can run on
            // every start. A new id would leave the old channel in the system settings.
            manager.createNotificationChannel(NotificationChannel("com.cariapps.apps.appGOM" + "gadgets_update_channel",
                    getString(R.string.gadgets_update_channel), NotificationManager.IMPORTANCE_LOW))
        }
    }

    fun getYouTubeComponent(): YoutubeComponent = youTubeComponent

    /**
     * The builder's API on LannorenApi.BASE_HTTPS_URL; gadgets and countries are parsed by their own
     * deserializers, with the adapters GadgetDeserializer.GsonInstance uses for the rest.
     */
    class ApiComponent {
        /**
         * Type adapters registered with a TypeToken match that exact generic type only.
         * RealmList<RealmLong> and RealmList<RealmString> fields use their own deserializers, and
         * no other RealmList does.
         */
        val api: LannorenApi = RestAdapter.Builder()
                .setEndpoint(LannorenApi.BASE_HTTPS_URL)
                .setConverter(GsonConverter(GsonBuilder()
                        .registerTypeAdapter(RealmGadget::class.java, GadgetDeserializer())
                        .registerTypeAdapter(Country::class.java, CountryDeserializer())
                        .registerTypeAdapter(ConditionalLogicContainer::class.java, ConditionalLogicDeserializer())
                        .registerTypeAdapter(DeliveryLocation::class.java, DeliveryLocationSerializerDeserializer())
                        .registerTypeAdapter(object : TypeToken<RealmList<RealmLong>>() {}.type, RealmListLongDeserializer())
                        .registerTypeAdapter(object : TypeToken<RealmList<RealmString>>() {}.type, RealmListStringDeserializer())
                        .create()))
                // The signed-in end user's session goes with every call: the calls about "me" carry it no other way.
                .setRequestInterceptor { request ->
                    UserToken.getStaticToken()?.let { request.addQueryParam("api_session_token", it) }
                }
                .build()
                .create(LannorenApi::class.java)
    }

    companion object {
        /**
         * Any Context of this app goes through applicationContext, so an activity and a service
         * both get the same AMSApplication. Kotlin callers write AMSApplication[context].
         */
        operator fun get(context: Context): AMSApplication = context.applicationContext as AMSApplication
    }
}
