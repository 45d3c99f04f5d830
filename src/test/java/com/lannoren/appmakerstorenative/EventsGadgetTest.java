/*
 * Drives the events gadget through Robolectric the way a user would, and checks both the screen
 * and what the Backend stub holds or received. Each test opens the gadget from its home screen
 * tile, then reads the rendered list and detail views and clicks menu items, buttons and dialog
 * buttons. The events field holds the activity that open builds, and openEvent, names, newMarks
 * and screen all read it, so open must run before any of them. The team member test calls signIn
 * before open so the user is stored when the gadget starts. The h2000dp qualifier gives a tall
 * screen, so every event row is laid out as a child view the helpers can walk.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The events gadget opened from the home screen: list, details, attend, refuse, calendar, and team members' editing. */
@Config(qualifiers = "h2000dp")
public class EventsGadgetTest extends AppTest {

    /**
     * Set by open and replaced on each call; it stays null until then.
     */
    private GadgetActivity events;

    @Before
    public void device() {
        // Fixes the device id before each test; the attend test expects this exact value as
        // event[uuid] in the create request and looks the stored attend up by it.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void listOrderTogglesAndTheNewMarkClearsOnceAnEventIsOpened() {
        open();
        // The waits compare the whole name list, so a missing or extra row fails as well as a
        // wrong order; the sort menu item must show the reverse of the first order.
        waitFor("the list", () -> names().equals(List.of("Summer concert", "Tea tasting evening", "Spring market")));
        // Each of the three rows starts with its buble view visible.
        assertEquals(List.of(true, true, true), newMarks());
        shadowOf(events).clickMenuItem(R.id.menu_item_sort_events);
        waitFor("ascending order", () -> names().equals(List.of("Spring market", "Tea tasting evening", "Summer concert")));

        openEvent("Tea tasting evening");
        // Tea tasting evening is the middle row in both orders, so after going back the expected
        // marks [true, false, true] hold whichever order the list comes back in.
        events.onBackPressed();
        waitFor("the list again", () -> names().size() == 3 && newMarks().equals(List.of(true, false, true)));
    }

    @Test
    public void guestAttendsSeesTheStatusAndRefuses() {
        open();
        openEvent("Tea tasting evening");
        waitFor("the details", () -> screen().containsAll(List.of("Tea tasting evening", "12 Harbour Street",
                "Seats are limited: we confirm each guest by email.\n")));

        shadowOf(events).clickMenuItem(R.id.events_attend);
        // Runs the posted work so the attend dialog exists before getLatestDialog reads it.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog attend = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, attend.findViewById(R.id.events_layout_photo).getVisibility());
        ((EditText) attend.findViewById(R.id.events_name)).setText("Guest");
        ((EditText) attend.findViewById(R.id.events_email)).setText("guest@example.com");
        // The wait needs the dialog closed and the status text shown together, so a dialog left
        // open after a failed send does not pass.
        attend.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the status", () -> !attend.isShowing() && screen().containsAll(List.of("guest@example.com", "Waiting for approval")));
        // The device id from the setup must travel with the attend request.
        assertEquals("device-1", Backend.lastReceived("POST", "/events/create").form().get("event[uuid]"));

        events.findViewById(R.id.events_button_refuse).performClick();
        waitFor("the refusal", () -> screen().contains("Refused"));
        assertEquals(View.GONE, events.findViewById(R.id.events_button_refuse).getVisibility());
        // The stored attend for this device now has status "refused", not only the screen.
        assertEquals("refused", attendOf("device-1").get("status").getAsString());
    }

    @Test
    public void anInvitedGuestAddsTheEventToTheCalendarAndARefusalTheServerDeclinesIsShown() {
        // Seeds an approved attend for this device before the gadget opens, so the details show
        // the guest-list status without going through the attend dialog.
        JsonObject attend = new Gson().fromJson("{\"id\": 7, \"gadget_id\": 116, \"event_id\": 11602, \"uuid\": \"device-1\","
                + " \"email\": \"guest@example.com\", \"status\": \"approved\"}", JsonObject.class);
        Backend.list("event_attends").add(attend);
        open();
        openEvent("Spring market");
        waitFor("the status", () -> screen().contains("You are on the guest list"));

        // The calendar menu item starts an ACTION_INSERT intent, read back as the next started
        // activity, with the event's title and begin time in milliseconds.
        shadowOf(events).clickMenuItem(R.id.events_add_to_calendar);
        Intent calendar = shadowOf(events).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Spring market", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1777716000000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));

        // The test relies on Backend.list holding this same object, so changing it changes what
        // the server stub stores while the screen still shows the approved status.
        attend.addProperty("status", "refused"); // refused meanwhile on the server
        events.findViewById(R.id.events_button_refuse).performClick();
        waitFor("the error", () -> "You have already refused this event".equals(ShadowToast.getTextOfLatestToast()));
        // A refusal the server declines leaves the shown status as it was.
        assertTrue(screen().contains("You are on the guest list"));
    }

    @Test
    public void teamMemberAddsAnEventAndEditsIt() {
        // The backend's end user is made a team member before signIn stores the user, which gives
        // access to the add and edit menu items.
        Backend.data().getAsJsonObject("end_user").addProperty("is_team_member", true);
        signIn();
        open();
        // Waiting for the three seeded events makes the new one the fourth, index 3 in the
        // gadget's items checked below.
        waitFor("the list", () -> names().size() == 3);
        shadowOf(events).clickMenuItem(R.id.menu_item_add_event);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) events.findViewById(R.id.etName)).setText("Autumn fair");
        events.findViewById(R.id.btnStartAt).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months in updateDate are zero-based, so 8 is the ninth month.
        date.updateDate(2030, 8, 20);
        date.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        events.findViewById(R.id.btnSave).performClick();
        waitFor("the new event", () -> names().contains("Autumn fair"));
        // The saved event is appended to gadget 116's items after the three seeded ones.
        assertEquals("Autumn fair", Backend.gadget(116).getAsJsonArray("items").get(3).getAsJsonObject().get("name").getAsString());

        openEvent("Autumn fair");
        waitFor("the details", () -> screen().contains("Autumn fair"));
        shadowOf(events).clickMenuItem(R.id.menu_item_edit_event);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = events.findViewById(R.id.etName);
        assertEquals("Autumn fair", name.getText().toString());
        name.setText("Harvest fair");
        events.findViewById(R.id.btnSave).performClick();
        // btnSave being gone shows the edit form has closed; together with the new name on screen
        // this means the details are back.
        waitFor("the changed details", () -> events.findViewById(R.id.btnSave) == null && screen().contains("Harvest fair"));
        // The item at the same index now carries the new name.
        assertEquals("Harvest fair", Backend.gadget(116).getAsJsonArray("items").get(3).getAsJsonObject().get("name").getAsString());
    }

    /** Opens the gadget as the home screen does when its tile is tapped. */
    private void open() {
        MainActivity main = startApp().get();
        RecyclerView gadgets = main.findViewById(R.id.rvGadgets);
        for (int i = 0; i < gadgets.getChildCount(); i++) {
            // Clicks every home screen row whose texts contain "Events".
            if (texts(gadgets.getChildAt(i)).contains("Events")) gadgets.getChildAt(i).performClick();
        }
        // The gadget activity is built from the intent the home screen started, as the system
        // would do.
        events = Robolectric.buildActivity(GadgetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the end user's token and the user as a sign-in does. */
    private static void signIn() {
        try (Realm realm = RealmUtils.getUserRealm()) {
            // The token is read from JSON into a UserToken and inserted or replaced in the user
            // realm; the try block closes the realm afterwards.
            realm.executeTransaction(r -> r.insertOrUpdate(new Gson().fromJson("{\"api_session_token\": \"token-of-anna\"}", UserToken.class)));
        }
        // Saves the login user as the app's API component reports it, as a completed sign-in
        // would.
        LoginUpdateUserInfo.INSTANCE.saveUser(AMSApplication.Companion.get(app()).getApiComponent().getApi().getLoginUserItem());
    }

    private void openEvent(String name) {
        RecyclerView list = events.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks each row whose texts contain the name, then idles so the details are shown.
            if (texts(list.getChildAt(i)).contains(name)) list.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        RecyclerView list = events.findViewById(R.id.recyclerView);
        // The null check lets waits call this before the list view exists; it then returns an
        // empty list and the wait keeps polling.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            // Each row's name is read from its android.R.id.text1 TextView.
            names.add(((TextView) list.getChildAt(i).findViewById(android.R.id.text1)).getText().toString());
        }
        return names;
    }

    private List<Boolean> newMarks() {
        List<Boolean> marks = new ArrayList<>();
        RecyclerView list = events.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row counts as new when its buble view is visible.
            marks.add(list.getChildAt(i).findViewById(R.id.buble).getVisibility() == View.VISIBLE);
        }
        return marks;
    }

    private List<String> screen() {
        // Texts of the whole activity window; callers use contains, so the order of the views does
        // not matter.
        return texts(events.getWindow().getDecorView());
    }

    private static JsonObject attendOf(String uuid) {
        // Returns the first stored attend whose uuid is present, not JSON null and equal to the
        // given one; attends without a uuid are skipped.
        for (com.google.gson.JsonElement attend : Backend.list("event_attends")) {
            if (attend.getAsJsonObject().has("uuid") && !attend.getAsJsonObject().get("uuid").isJsonNull()
                    && uuid.equals(attend.getAsJsonObject().get("uuid").getAsString())) return attend.getAsJsonObject();
        }
        // No match fails the test with the uuid in the message.
        throw new AssertionError("no attend of " + uuid);
    }
}
