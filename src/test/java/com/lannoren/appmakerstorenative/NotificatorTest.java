/*
 * Opens the notificator gadget (id 124) in a GadgetActivity and drives its templates list, add
 * dialog, send screen and log screen. Each result is checked both on screen and in the backend's
 * notificator_templates and notificator_logs lists. Activities that a screen asks Android to start
 * are built by hand from the recorded intent. The contact picker reads from the Contacts provider
 * that the send test registers. openNotificator waits until both starting templates are listed.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The notificator gadget opened from the home screen: templates, the add dialog, sending and the log. */
@Config(qualifiers = "h2000dp")
public class NotificatorTest extends AppTest {

    /**
     * The two templates the backend holds at start. FIRST is the second row of the list.
     */
    private static final String FIRST = "Join me in this app and get a welcome gift!";
    private static final String SECOND = "Our shop has new offers this week.";

    @Test
    public void savedTemplateIsAddedToTheList() {
        Activity gadget = openNotificator();
        Dialog dialog = openAddDialog(gadget);
        ((MaterialEditText) dialog.findViewById(R.id.etText)).setText("See you at the fair");
        dialog.findViewById(R.id.btnSave).performClick();

        // A saved template goes to the top of the list, and the two existing ones remain.
        waitFor("the new template", () -> texts(list(gadget)).indexOf("See you at the fair") == 0);
        assertTrue(texts(list(gadget)).containsAll(List.of(FIRST, SECOND)));
        // The dialog closes on success, and the backend's template with id 3 holds the text.
        assertFalse(dialog.isShowing());
        assertEquals("See you at the fair", template(3).get("text").getAsString());
    }

    @Test
    public void swipedTemplatesAreRemovedUntilTheEmptyTextShows() {
        Activity gadget = openNotificator();
        // One pass for each of the two templates. Each pass waits until both the backend and the
        // list are down to left - 1.
        for (int left = 2; left > 0; left--) {
            View row = list(gadget).getChildAt(0);
            // The swipe reveals the remove button that is clicked next.
            swipeLeft(row);
            row.findViewById(R.id.btnRemove).performClick();
            // Copied into a final local because the lambda cannot read the changing loop variable.
            int expected = left - 1;
            waitFor("the removal", () -> Backend.list("notificator_templates").size() == expected
                    && list(gadget).getChildCount() == expected);
        }
        // The empty view is a sibling of the list, so it is looked up through the list's parent.
        View empty = ((View) list(gadget).getParent()).findViewById(android.R.id.empty);
        waitFor("the empty text", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals(gadget.getString(R.string.notificator_gadget_empty_templates_text), texts(empty).get(0));
    }

    @Test
    public void templateIsSentBySmsToAPickedContactWithTheReferralLinkAndLogged() {
        // Registers Contacts under the contacts authority so the picker's queries reach it.
        // READ_CONTACTS is granted so the picker may read them.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_CONTACTS);
        Activity gadget = openNotificator();
        // Stores the backend's end_user as the signed-in user, whose referral link is appended to
        // the template text.
        LoginUpdateUserInfo.INSTANCE.saveUser(new Gson().fromJson(Backend.data().get("end_user"), RealmUser.class));

        // Row 1 holds FIRST. Clicking its container asks for the send screen.
        list(gadget).getChildAt(1).findViewById(R.id.clContainer).performClick();
        Activity send = startNext(gadget);
        String text = FIRST + "\nReferral link: https://app.example/r/anna";
        assertTrue(texts(send.getWindow().getDecorView()).contains(text));

        send.findViewById(R.id.btnSendSms).performClick();
        // The SMS button starts the contact picker for a result, and the picker is built as its
        // own activity from that request.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(activityClass(pick.intent), pick.intent).setup().get();
        // The picker's content root holds the contact list at child 0 and the confirm button at
        // child 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView contacts = (ListView) root.getChildAt(0);
        assertEquals(List.of("Bob Lund"), texts(contacts)); // Cecilie has no phone number
        // Checking the only listed contact and confirming sets the picker's result intent, which
        // is passed back to the send screen.
        contacts.setItemChecked(0, true);
        root.getChildAt(1).performClick();
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        Intent sms = shadowOf(send).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The first of the contact's two numbers is used, with a plus sign added.
        assertEquals("smsto:+4511122233", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
        // The backend held one log before, so a count of two means the new send was logged.
        waitFor("the log", () -> Backend.list("notificator_logs").size() == 2);

        shadowOf(gadget).clickMenuItem(R.id.menu_item_logs);
        Activity logs = startNext(gadget);
        // Each log row shows three texts, so six texts are two logs, with the new SMS first.
        waitFor("the log list", () -> texts(list(logs)).size() == 6);
        List<String> shown = texts(list(logs));
        assertEquals(List.of("Bob Lund", "sms"), shown.subList(0, 2));
        assertEquals(List.of("Dora Holm", "email"), shown.subList(3, 5));
    }

    @Test
    public void failedSaveKeepsTheDialogOpenWithSubmitUsableAgain() {
        Activity gadget = openNotificator();
        Dialog dialog = openAddDialog(gadget);
        // With gadget 124 removed from the backend, the save request fails.
        Backend.removeGadget(124);
        ((MaterialEditText) dialog.findViewById(R.id.etText)).setText("Lost text");
        dialog.findViewById(R.id.btnSave).performClick();

        // Waits until the POST has been attempted and the submit button is enabled again after the
        // failure.
        waitFor("the failure", () -> Backend.lastReceived("POST", "/message_templates") != null
                && dialog.findViewById(R.id.btnSubmit).isEnabled());
        assertTrue(dialog.isShowing());
        // The text was not stored: the backend still holds only the two starting templates.
        assertEquals(2, Backend.list("notificator_templates").size());

        dialog.findViewById(R.id.btnSubmit).performClick(); // sends the text without saving it
        assertTrue(texts(startNext(gadget).getWindow().getDecorView()).contains("Lost text"));
    }

    /**
     * Builds GadgetActivity for notificator 124 from the home screen's start intent and waits
     * until both starting templates are listed.
     */
    private Activity openNotificator() {
        Activity main = startApp().get();
        Intent intent = GadgetTransactionImpl.Companion.getStartIntent(main, "notificator", 124, 0, false);
        Activity gadget = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        waitFor("the templates", () -> texts(list(gadget)).containsAll(List.of(FIRST, SECOND)));
        return gadget;
    }

    /**
     * Taps the add button and, after the looper idles, returns the dialog it opened.
     */
    private Dialog openAddDialog(Activity gadget) {
        gadget.findViewById(R.id.fabAdd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Starts the activity the given one asked for, as Android would. */
    private Activity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Robolectric records start requests without launching them, so the named class is built
        // and set up here.
        Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static ViewGroup list(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /**
     * Sends a down event 10 px inside the right edge, two moves left, and an up event 400 px to
     * the left over 150 ms. It then checks that the row's container was translated left.
     */
    private static void swipeLeft(View row) {
        long now = SystemClock.uptimeMillis();
        float y = row.getHeight() / 2f;
        float from = row.getWidth() - 10;
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, from - 100, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, from - 400, y, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, from - 400, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(row.findViewById(R.id.clContainer).getTranslationX() < 0);
    }

    /**
     * Finds a template by id in the backend's list. A missing id fails the test.
     */
    private static JsonObject template(long id) {
        for (JsonElement element : Backend.list("notificator_templates")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        throw new AssertionError("no template " + id);
    }

    /** The device's contacts: Bob with a phone number, Cecilie with an e-mail only. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The uri, selection and sort order are ignored, and the same three rows are always
            // returned. MatrixCursor.addRow throws unless the projection has exactly four columns,
            // filled in order as contact id, name, mime type and data.
            MatrixCursor cursor = new MatrixCursor(projection);
            // The same contact appears with two phone numbers, yet the picker lists it once.
            cursor.addRow(new Object[]{1L, "Bob Lund", Phone.CONTENT_ITEM_TYPE, "4511122233"});
            cursor.addRow(new Object[]{1L, "Bob Lund", Phone.CONTENT_ITEM_TYPE, "4599988877"});
            cursor.addRow(new Object[]{2L, "Cecilie Dahl", Email.CONTENT_ITEM_TYPE, "cecilie@example.com"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
