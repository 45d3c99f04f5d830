/*
 * Drives the form editor, information and forecast gadgets through a GadgetActivity built from the
 * home screen's start intent, once the app's first start has stored the gadget in Realm. Each test
 * acts on views by id or by searching the view tree, moves the main looper on so posted work runs,
 * and then checks what the backend recorded (the form's POST fields, search and forecast query
 * parameters, geocode calls) or the texts on screen. The form's field ids serve both as view ids
 * and as the fields[id] keys of the sent form.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.backend.Call;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

/** The form editor, information and forecast gadgets, opened as the home screen opens them. */
@Config(qualifiers = "h2000dp")
public class FormsGadgetsTest extends AppTest {

    /**
     * Path of the form submission. The first test reads the fields of the last POST to it, and the
     * second checks that no such POST exists.
     */
    private static final String FORM_PATH = "/form_editor/create_result.json";

    @Test
    public void formIsSentWithTheConditionalFieldShownOnlyForItsTopic() throws IOException {
        Activity form = openGadget("form_editor", 118);
        // The assertions read visibility on the order-number field's parent view, not on the edit
        // text itself.
        View orderNumber = (View) form.findViewById(11805).getParent();
        assertEquals(View.GONE, orderNumber.getVisibility());

        ((MaterialEditText) form.findViewById(11801)).setText("Ann");
        ((MaterialEditText) form.findViewById(11802)).setText("ann@example.com");
        chooseTopic(form, 1); // Complaint: the order number is asked for
        assertEquals(View.VISIBLE, orderNumber.getVisibility());
        chooseTopic(form, 0); // Question: it is not
        assertEquals(View.GONE, orderNumber.getVisibility());
        // The first Spinner in tree order picks the place. Its position 1 comes back below as the
        // title sent under fields[11807].
        find(form.getWindow().getDecorView(), Spinner.class).get(0).setSelection(1);
        // Moves the main looper on 100 ms so the spinner's posted selection callback runs before
        // the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Sets the time field. Only the presence of fields[11808][end_at] is checked below, not
        // its value.
        form.findViewById(R.id.btnTime).performClick();
        // Granted before the attach click, so that click goes on to start the picker whose request
        // getNextStartedActivityForResult returns below.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        form.findViewById(R.id.button).performClick();
        // Writes a real 8x8 PNG into the cache so the Uri handed back to the form points at a
        // readable image file.
        File photo = new File(app().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the picker's result to the form as if a file was chosen, reusing the form's own
        // request intent so the result matches it.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        form.findViewById(R.id.btnSend).performClick();

        // Sending does not finish within the click, so the test waits until the backend has
        // recorded the POST.
        waitFor("the form", () -> Backend.lastReceived("POST", FORM_PATH) != null);
        Map<String, String> sent = Backend.lastReceived("POST", FORM_PATH).form();
        assertEquals("Ann", sent.get("fields[11801]"));
        assertEquals("1", sent.get("fields[11803]"));
        // Select fields are sent as nested keys, here the chosen place's title.
        assertEquals("Main shop", sent.get("fields[11807][title]"));
        assertNotNull(sent.get("fields[11808][end_at]"));
        assertNotNull(sent.get("fields[11809]"));
        // Field 11805 is left out because the topic that shows it was switched off again before
        // sending.
        assertFalse(sent.containsKey("fields[11805]"));
        // The success toast is the final sign that the server's answer was handled.
        waitFor("the answer", () -> "Your form has been sent".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void formRulesKeepAnIncompleteFormFromBeingSent() {
        // The name is left empty and the email has no domain, so both fail their rules.
        Activity form = openGadget("form_editor", 118);
        ((MaterialEditText) form.findViewById(11802)).setText("ann@");
        // The complaint topic shows the order-number field, which stays empty and so gets a
        // required error.
        chooseTopic(form, 1);
        Spinner places = find(form.getWindow().getDecorView(), Spinner.class).get(0);
        places.setSelection(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        places.setSelection(0); // a place chosen and taken back is none
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Idles the main looper after the click so the validation errors are set before they are
        // read.
        form.findViewById(R.id.btnSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No POST means the rules stopped the send. Each failing field then carries its own error
        // text.
        assertNull(Backend.lastReceived("POST", FORM_PATH));
        assertEquals("This field is required", ((MaterialEditText) form.findViewById(11801)).getError().toString());
        assertEquals("Please enter a valid email address", ((MaterialEditText) form.findViewById(11802)).getError().toString());
        assertEquals("This field is required", ((MaterialEditText) form.findViewById(11805)).getError().toString());
        // The place error is looked for among all texts in the window rather than as an edit
        // text's error.
        assertTrue(texts(form.getWindow().getDecorView()).contains(app().getString(R.string.form_editor_location_error)));
    }

    @Test
    public void informationListsCategoriesSearchesAndOpensAnItemFromTheServer() {
        Activity info = openGadget("information", 119);
        // Entries with a trailing › are categories. Tapping the first one opens a list of three
        // museums.
        waitFor("the list", () -> texts(list(info)).equals(List.of("Museums \u203A", "Parks \u203A", "Opening hours")));

        list(info).getChildAt(0).performClick();
        waitFor("the category", () -> texts(list(info)).equals(List.of("National Museum", "Munch Museum", "Viking Ship Museum")));

        // The loop keeps the last options-menu item whose action view is a SearchView. A menu
        // without one leaves search null, and the test fails on the next line.
        SearchView search = null;
        Menu menu = shadowOf(info).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getActionView() instanceof SearchView) search = (SearchView) menu.getItem(i).getActionView();
        }
        // The query is set without submitting, so the search runs from the text change alone.
        search.setQuery("munch", false);
        waitFor("the search", () -> texts(list(info)).equals(List.of("Munch Museum")));
        // The search goes to the gadget's list endpoint, with the text and the first page as query
        // parameters.
        Call listed = Backend.lastReceived("GET", "/gadgets/119.json");
        assertEquals("munch", listed.query("search[text]"));
        assertEquals("1", listed.query("page"));

        list(info).getChildAt(0).performClick();
        // The window's texts are joined so that the substring check also covers text split across
        // several views.
        waitFor("the item", () -> String.join("\n", texts(info.getWindow().getDecorView())).contains("The works of Edvard Munch."));
    }

    @Test
    public void informationFromStoredItemsFiltersByTag() {
        // Turning off is_load_from_server in the backend's copy before opening makes the gadget
        // list its stored items.
        Backend.gadget(119).getAsJsonObject("settings").addProperty("is_load_from_server", false);
        Activity info = openGadget("information", 119);
        // Sizes are checked instead of titles: three entries at the top level, then three inside
        // the first category.
        waitFor("the list", () -> texts(list(info)).size() == 3);
        list(info).getChildAt(0).performClick();
        waitFor("the category", () -> texts(list(info)).size() == 3);

        shadowOf(info).clickMenuItem(R.id.filter);
        AlertDialog tags = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(tags).clickOnItem(1); // Art, History, Indoor
        // Confirming applies the chosen tag, and the filtered list keeps a single item.
        tags.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the filter", () -> texts(list(info)).equals(List.of("Viking Ship Museum")));
        // No request carried a per_page parameter, so the filtered list did not come from paged
        // server calls.
        assertTrue(Backend.received().stream().noneMatch(call -> call.query("per_page") != null));
    }

    @Test
    public void forecastShowsTheChosenPlaceInTheChosenScaleAndItsWeek() {
        Activity forecast = openGadget("forecast", 120);
        // Oslo is the starting place. Its name, sunrise and temperature must all be on screen.
        waitFor("Oslo's forecast", () -> screen(forecast).containsAll(List.of("Oslo", "Sunrise: 04:05", "11°")));
        // The empty view stays hidden once a forecast is shown.
        assertEquals(View.GONE, forecast.findViewById(android.R.id.empty).getVisibility());

        Dialog settings = openSettings(forecast);
        ((Spinner) settings.findViewById(R.id.spinner)).setSelection(1);
        // Position 1 in the settings spinner picks Bergen, and the new forecast is requested with
        // its latitude.
        waitFor("Bergen's forecast", () -> screen(forecast).containsAll(List.of("Bergen", "9°", "High tide")));
        assertEquals("60.3913", Backend.lastReceived("GET", "/forecast/ten_days.json").query("latitude"));

        settings = openSettings(forecast);
        // The scale is chosen with the radio button and then applied.
        settings.findViewById(R.id.radio_button_fahrenheit).performClick();
        settings.findViewById(R.id.button_apply).performClick();
        // Bergen's 9° in Fahrenheit is 9 × 9/5 + 32 = 48.2, which is shown as 48°.
        waitFor("Fahrenheit", () -> screen(forecast).contains("48°"));

        forecast.findViewById(R.id.btnWeek).performClick();
        waitFor("the week", () -> screen(forecast).contains("Vestland, Norway"));
        ListView week = find(forecast.getWindow().getDecorView(), ListView.class).get(0);
        // Header views are subtracted from the adapter count, leaving the ten days that match the
        // ten_days endpoint.
        assertEquals(10, week.getAdapter().getCount() - week.getHeaderViewsCount());
    }

    @Test
    public void myLocationChoosesTheNearestNamedPlace() {
        // Permissions and an enabled GPS provider are set before the gadget opens, so the
        // use-my-location button can receive fixes from the shadow LocationManager.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity forecast = openGadget("forecast", 120);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // the dialog closed before a fix arrives: a late fix is not looked up
        Dialog closed = openSettings(forecast);
        closed.findViewById(R.id.button_use_my_location).performClick();
        closed.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // This fix arrives after the dismiss. The single geocode call counted at the end shows
        // that it was not looked up.
        shadowOf(locationManager).simulateLocation(here);

        // A second dialog asks again. The fix at 69.7, 19.0 is reverse-geocoded to Tromsø, whose
        // forecast then shows.
        openSettings(forecast).findViewById(R.id.button_use_my_location).performClick();
        here.setLatitude(69.7);
        here.setLongitude(19.0);
        shadowOf(locationManager).simulateLocation(here);
        waitFor("Tromsø's forecast", () -> screen(forecast).containsAll(List.of("Tromsø", "High tide")));
        // The coordinates are sent as latitude,longitude in the latlng parameter.
        assertEquals("69.7,19.0", Backend.lastReceived("GET", "/maps/api/geocode/json").query("latlng"));
        // Exactly one geocode request in the whole test, the one for the second fix.
        assertEquals(1, Backend.received().stream().filter(call -> call.path().contains("/geocode/")).count());
    }

    /**
     * Starts the app and waits until its download has stored the gadget with this id. It then
     * builds GadgetActivity from the home screen's start intent and runs pending main-looper work
     * before returning it.
     */
    private Activity openGadget(String key, long id) {
        Activity main = startApp().get();
        waitFor("the gadget's content", () -> {
            try (Realm realm = Realm.getDefaultInstance()) {
                return realm.where(RealmGadget.class).equalTo("id", id).count() > 0;
            }
        });
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(main, key, id, 0, false);
        Activity gadget = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gadget;
    }

    /** Picks a topic in the select field's dialog. */
    private void chooseTopic(Activity form, int position) {
        // Clicking the select field opens a dialog whose first ListView holds the options.
        // performItemClick passes the adapter's id for that position, as a real tap would.
        form.findViewById(11803).performClick();
        ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        options.performItemClick(null, position, options.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the forecast settings from the menu. The idle lets the dialog be created before
     * ShadowDialog reads the latest one.
     */
    private Dialog openSettings(Activity forecast) {
        shadowOf(forecast).clickMenuItem(R.id.forecast_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** The screen's texts, with the main looper's clock moved on (the settings answer 200 ms late). */
    private static List<String> screen(Activity activity) {
        // Each call moves the clock on 50 ms, so a 200 ms delayed answer appears after about four
        // polls of waitFor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The information gadget's list is found by the shared recyclerView id.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Depth-first search that includes root itself, so get(0) is the first match in tree order. A
     * view that is not a ViewGroup ends the recursion.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }
}
