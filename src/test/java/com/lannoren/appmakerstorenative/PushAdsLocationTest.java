/*
 * Tests push-token registration, the screens a push notification opens, how often interstitial ads
 * show when gadgets open, and the device's address in a form. The push helper hands a message to
 * GcmIntentService as Firebase would, finds the new notification by its text and returns the
 * intents saved in its PendingIntent; tests then build activities from those intents to check the
 * screens. DeviceGeocoder takes the place of Geocoder only in the location test, and its static
 * place and address must be set by the test before the form asks for an address.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.gadgets.blog.BlogContentFragment;
import com.lannoren.appmakerstorenative.gadgets.blog.BlogMainFragment;
import com.lannoren.appmakerstorenative.gadgets.events.EventsDetailFragment;
import com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.gcm.GcmIntentService;
import com.lannoren.appmakerstorenative.gcm.MyInstanceIDListenerService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Push registration and messages, interstitial ads on opening gadgets, and the current place with its address. */
@Config(qualifiers = "h2000dp")
public class PushAdsLocationTest extends AppTest {

    @Test
    public void theStartRegistersThePushTokenAndARefreshedTokenAgain() {
        startApp();
        String token = FirebaseInstanceId.getInstance().getToken();
        // waitFor polls until the token is stored as registered, because the registration runs
        // asynchronously after the start.
        waitFor("the registration", () -> token.equals(DeviceRegister.INSTANCE.getRegistrationId(app())));
        JsonObject registration = Backend.list("push_registrations").get(0).getAsJsonObject();
        assertEquals(token, registration.get("registration_id").getAsString());
        // Exactly one registration is expected from the start, so the refresh below must add a
        // second one rather than reuse it.
        assertEquals(1, Backend.list("push_registrations").size());

        // A token refresh is delivered to the listener service with the instance-id event action,
        // as Firebase sends it; the app must register again, bringing the count to 2.
        app().startService(new Intent(app(), MyInstanceIDListenerService.class).setAction(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT));
        waitFor("the second registration", () -> Backend.list("push_registrations").size() == 2);
    }

    @Test
    public void anEventPushOpensTheEventWithTheListBehindIt() {
        startApp();
        // Here the routing keys travel inside a JSON string under "data"; the notification must
        // open a stack of three screens, the app's main screen under the events list under the
        // event's details.
        Intent[] stack = push(Map.of("message", "Tea tonight", "data", "{\"added_widget_id\": 116, \"event_id\": 11601}"));
        assertEquals(3, stack.length);
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(EventsMainFragment.class.getName(), stack[1].getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME));
        assertEquals(EventsDetailFragment.class.getName(), stack[2].getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME));

        // Each screen is built from its own saved intent, so the details and the list are checked
        // independently of each other.
        GadgetActivity details = Robolectric.buildActivity(GadgetActivity.class, stack[2]).setup().get();
        waitFor("the event", () -> texts(details.getWindow().getDecorView()).contains("Tea tasting evening"));
        GadgetActivity list = Robolectric.buildActivity(GadgetActivity.class, stack[1]).setup().get();
        waitFor("the list", () -> texts(list.findViewById(R.id.recyclerView)).contains("Spring market"));
    }

    @Test
    public void itemCalendarAndUnknownGadgetPushesOpenTheirScreens() {
        startApp();
        // In this push the routing keys are top-level extras; the detail intent must carry the
        // item id as param_id and the guid as the URL to open.
        Intent[] item = push(Map.of("message", "New post", "added_widget_id", "101", "item_id", "1002", "guid", "https://blog.example/2"));
        assertEquals(MainActivity.class.getName(), item[0].getComponent().getClassName());
        assertEquals(BlogMainFragment.class.getName(), item[1].getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME));
        assertEquals(BlogContentFragment.class.getName(), item[2].getStringExtra(BaseGadgetActivity.ARG_FRAGMENT_NAME));
        assertEquals(1002, item[2].getLongExtra("param_id", 0));
        assertEquals("https://blog.example/2", item[2].getStringExtra("arg_auto_open_url"));

        Intent[] step = push(Map.of("message", "Your next step", "added_widget_id", "125", "calendar_data_id", "501"));
        // The last intent of the stack is used, whatever its length, since only the calendar
        // step's screen is checked.
        GadgetActivity program = Robolectric.buildActivity(GadgetActivity.class, step[step.length - 1]).setup().get();
        waitFor("the step", () -> texts(program.findViewById(R.id.container)).containsAll(List.of("Week 1: Warm-up",
                "2024-03-04 08:00 - 2024-03-10 20:00", "Walk 20 minutes every morning and note how you feel.")));

        // A push whose widget id the app does not know must open only the main screen.
        Intent[] unknown = push(Map.of("message", "Hello", "added_widget_id", "999", "item_id", "1"));
        assertEquals(1, unknown.length);
        assertEquals(MainActivity.class.getName(), unknown[0].getComponent().getClassName());
    }

    @Test
    public void anInterstitialAdShowsOnTheFirstAndThenEverySixthGadgetOpened() {
        JsonObject admob = new Gson().fromJson("{\"id\": 126, \"key\": \"admob\", \"title\": \"Ads\", \"updated_at\": 1700000000,"
                + " \"is_blocked\": false, \"settings\": {}, \"items\": [{\"id\": 12601, \"app_id\": \"ca-app-pub-1~2\","
                + " \"main_ad_unit_id\": \"ca-app-pub-1/3\"}]}", JsonObject.class);
        // The ad gadget is added to the backend's gadget list before the start, so the home screen
        // loads with ads configured.
        Backend.data().getAsJsonArray("gadgets").add(admob);
        MainActivity main = startApp().get();
        RecyclerView gadgets = main.findViewById(R.id.rvGadgets);
        // Seven opens of the first gadget: the ad is expected on the 1st and 7th, that is the
        // first open and then after six more.
        for (int action = 1; action <= 7; action++) {
            Dialog before = ShadowDialog.getLatestDialog();
            gadgets.getChildAt(0).performClick();
            Dialog ad = ShadowDialog.getLatestDialog();
            // Comparing with the dialog recorded before the click separates a newly shown ad from
            // an earlier, already dismissed one that is still the latest.
            boolean shown = ad != before && ad.isShowing();
            assertEquals("ad on action " + action, action == 1 || action == 7, shown);
            if (shown) {
                assertEquals(List.of("Ad ca-app-pub-1/3"), texts(ad.getWindow().getDecorView()));
                assertNull(shadowOf(main).getNextStartedActivity()); // the gadget opens once the ad is closed
                ad.dismiss();
                // The gadget is started from the ad's dismissal, which runs once the main looper
                // is idled.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Each open takes its started activity off the queue, so the next iteration's check
            // sees only what that iteration started.
            assertEquals(GadgetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    @Config(shadows = DeviceGeocoder.class)
    public void myLocationInAFormShowsTheAddressOfTheDevicesPlace() {
        // Permissions, an enabled GPS provider and a fresh last-known location let the form's
        // lookup get this place without waiting for a fix.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.91);
        here.setLongitude(10.75);
        here.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The geocoder shadow answers only for these exact coordinates, so the address shows only
        // if the app looks up the device's own place.
        DeviceGeocoder.place = here;
        DeviceGeocoder.address.setAddressLine(0, "Karl Johans gate 1, Oslo");

        MainActivity main = startApp().get();
        // The form gadget's intent is built directly, opening the form without going through the
        // home list.
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(main, "form_editor", 118, 0, false);
        GadgetActivity form = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        // Idling lets the form finish its posted setup before its button is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.btnUseMyLocation).performClick();
        waitFor("the address", () -> "Karl Johans gate 1, Oslo".equals(((TextView) form.findViewById(R.id.tvCurrentLocation)).getText().toString()));
    }

    /** The device's geocoder as a run sets it: it knows the address of one place. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Must be set before any lookup, since getFromLocation reads its coordinates.
         */
        static Location place;
        /**
         * One shared address object; the test fills its first line before the app asks for it.
         */
        static final Address address = new Address(Locale.getDefault());

        @Implementation
        protected static boolean isPresent() {
            // Reporting a present geocoder keeps the app from treating address lookup as
            // unavailable.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates are compared exactly; a match gives a one-element list and anything else
            // an empty one, and maxResults is not used.
            return latitude == place.getLatitude() && longitude == place.getLongitude() ? List.of(address) : List.of();
        }
    }

    /** Hands the message to the push service as the push service does, and gives the stack of screens its notification opens. */
    private static Intent[] push(Map<String, String> data) {
        // The action and the "from" extra mirror how Firebase delivers a message; each data entry
        // is then added as a string extra.
        Intent message = new Intent(app(), GcmIntentService.class).setAction(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "sender");
        data.forEach(message::putExtra);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The count before delivery lets the check below require exactly one new notification.
        int count = shadowOf(manager).getAllNotifications().size();
        // create and startCommand run the service synchronously, so the notification exists once
        // this call returns.
        Robolectric.buildService(GcmIntentService.class, message).create().startCommand(0, 1);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertEquals(count + 1, notifications.size());
        // The notification is found by its text equal to the "message" value, so every push passed
        // here must carry a message.
        Notification notification = notifications.stream()
                .filter(shown -> data.get("message").equals(shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString()))
                .findFirst().get();
        // The saved intents are the whole stack the PendingIntent would start, the first being the
        // bottom screen.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        assertTrue(intents.length > 0);
        return intents;
    }
}
