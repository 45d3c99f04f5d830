/*
 * Drives the account screens under Robolectric against the Backend server that AppTest starts.
 * openProfile stores a session token and a user, starts the app and opens the profile menu; each
 * test then taps rows by their visible text. open() starts whatever activity an action requested
 * and remembers its intent in started, so results can later be returned with receiveResult. The
 * tall screen qualifier lets every list row be laid out, since texts() and click() see only
 * laid-out views.
 */
package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toolbar;

import com.google.gson.Gson;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.login.LoginUpdateUserInfo;
import com.lannoren.appmakerstorenative.fragments.login.PhoneCodeChooserFragment;
import com.lannoren.appmakerstorenative.fragments.login.RestorePasswordByEmailFragment;
import com.lannoren.appmakerstorenative.fragments.privacy_policy.PrivacyPolicyFragment;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.realm.Realm;

/** The signed-in user's screens, from the home screen's profile menu, and the password reset and phone-code chooser. */
@Config(qualifiers = "h2000dp")
public class AccountScreensTest extends AppTest {

    /**
     * Home screen from the last startApp. It receives the profile screen's result on logout.
     */
    private MainActivity main;
    private ThemedActivity profile;
    private Intent started; // the intent of the activity open() started last

    @Test
    public void profileMenuShowsThePointsAsTheServerCountsThemAndListsThemPerShop() {
        openProfile();
        // Raises the total the server reports from 40 to 45; the menu must show the new figure.
        Backend.data().getAsJsonObject("end_user").addProperty("total_points", 45);
        profile.onBackPressed(); // leave and come back: the menu asks the server again
        profile = open(() -> shadowOf(main).clickMenuItem(R.id.menu_item_profile), ThemedActivity.class);
        // Kept so the logout result can be returned to main against the intent that started this
        // profile screen.
        Intent profileIntent = started;
        waitFor("the new count", () -> texts(profile.findViewById(R.id.container)).contains("My points (45)"));

        click(profile, "My points (45)");
        // The per-shop entry still says 40. It comes from data the change above left alone, unlike
        // the total.
        waitFor("the points", () -> texts(profile.findViewById(R.id.container)).containsAll(List.of("Shop",
                "Available: 40 points\n1 points for every 10 EUR spent")));

        profile.onBackPressed(); // back to the menu, whose options log out
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(profile).clickMenuItem(R.id.menu_item_user_logout);
        // Delivers the profile screen's result code to main as Android would after it finishes, so
        // main's result handling runs.
        shadowOf(main).receiveResult(profileIntent, shadowOf(profile).getResultCode(), null);
        // Logout must both drop the session token and close the profile screen.
        assertTrue(!UserToken.isAuthorized() && profile.isFinishing());
    }

    @Test
    public void contactDetailsSharingIsChangedOnTheServer() {
        openProfile();
        waitFor("the menu", () -> texts(profile.findViewById(R.id.container)).contains("Everyone"));
        click(profile, "Contact details sharing");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // Nobody
        waitFor("the change", () -> texts(profile.findViewById(R.id.container)).contains("Nobody"));
        // Checks the request body the server received, not only the label, and then the value the
        // server now keeps.
        assertEquals("private", Backend.lastReceived("PUT", "/end_users/me/update.json").json()
                .getAsJsonObject().getAsJsonObject("end_user").get("profile_access").getAsString());
        assertEquals("private", Backend.data().getAsJsonObject("end_user").get("profile_access").getAsString());
    }

    @Test
    public void deliveryPlacesAreAddedAndEdited() {
        openProfile();
        click(profile, "My delivery addresses");
        // Waits for the single stored place, the one that the menu's count of 1 refers to.
        waitFor("the places", () -> texts(profile.findViewById(R.id.container)).contains("12 Harbour Street, Copenhagen"));

        // Adds a place through the create button's form; the next step edits the existing place by
        // tapping its row.
        saveAddress(() -> profile.findViewById(R.id.btnCreateLocation).performClick(), "5 Mill Lane, Aarhus");
        waitFor("the new place", () -> texts(profile.findViewById(R.id.container)).contains("5 Mill Lane, Aarhus"));
        saveAddress(() -> click(profile, "12 Harbour Street, Copenhagen"), "14 Harbour Street, Copenhagen");
        // The edited place keeps first position and the new one follows, so editing must not add a
        // copy. The server list confirms two entries with the edit first.
        waitFor("the changed place", () -> texts(profile.findViewById(R.id.rvDeliveryLocations))
                .equals(List.of("14 Harbour Street, Copenhagen", "5 Mill Lane, Aarhus")));
        assertEquals(2, Backend.list("delivery_locations").size());
        assertEquals("14 Harbour Street, Copenhagen", Backend.list("delivery_locations").get(0).getAsJsonObject().get("address").getAsString());
    }

    @Test
    public void privacyPolicyAndUserAgreementOpenFromTheMenuAndTheStartDialog() {
        openProfile();
        Activity policy = open(() -> click(profile, "Privacy policy"), ThemedActivity.class);
        // The policy screen is checked only by its heading and opening words.
        assertTrue(texts(policy.findViewById(R.id.container)).get(0).startsWith("Privacy policy\n\nThis app shows"));
        Activity agreement = open(() -> click(profile, "User agreement"), ThemedActivity.class);
        // The agreement screen's only text must equal the server status field privacy_policy_text.
        assertEquals(List.of(Backend.data().getAsJsonObject("status").get("privacy_policy_text").getAsString()),
                texts(agreement.findViewById(R.id.container)));

        // Item 1 of the start dialog must start the policy screen in user-agreement mode. The
        // default of -1 makes a missing extra fail the comparison.
        PrivacyPolicyFragment.Companion.showStartDialog(main);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(PrivacyPolicyFragment.TYPE_USER_AGREEMENT, shadowOf(app()).getNextStartedActivity().getIntExtra(PrivacyPolicyFragment.ARG_TYPE, -1));
    }

    @Test
    public void phoneCodeChooserFiltersByTheTypedCountryAndReturnsItsCode() {
        // Starts the chooser directly with empty arguments, instead of through the sign-in flow.
        Intent intent = ThemedActivity.Companion.getStartIntent(app(), PhoneCodeChooserFragment.class.getName(), Bundle.EMPTY);
        ThemedActivity chooser = Robolectric.buildActivity(ThemedActivity.class, intent).setup().get();
        ListView list = chooser.findViewById(android.R.id.list);
        waitFor("the countries", () -> list.getAdapter().getCount() == 5);

        ((SearchView) shadowOf(chooser).getOptionsMenu().findItem(R.id.menu_item_filter).getActionView()).setQuery("swe", false);
        // Typing without submitting still filters; the query leaves exactly one country.
        waitFor("the filter", () -> list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("+46", shadowOf(chooser).getResultIntent().getStringExtra(PhoneCodeChooserFragment.ARG_PHONE_CODE));
    }

    @Test
    public void passwordResetTellsAnUnknownAddressAndMailsAKnownOne() {
        main = startApp().get();
        RestorePasswordByEmailFragment.Companion.newInstance().show(main.getSupportFragmentManager(), "forgot");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog forgot = ShadowDialog.getLatestDialog();
        ((EditText) forgot.findViewById(R.id.etEmail)).setText("nobody@example.com");
        forgot.findViewById(R.id.btnContinue).performClick();
        // An unknown address is refused with a toast, and the dialog stays open so the same form
        // can be reused.
        waitFor("the refusal", () -> "No account uses the email nobody@example.com".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) forgot.findViewById(R.id.etEmail)).setText("anna@example.com");
        forgot.findViewById(R.id.btnContinue).performClick();
        waitFor("the instructions", () -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog())
                .getMessage().toString().startsWith("Instructions to reset your password have been emailed"));
        // A known address closes the form and creates exactly one password reset on the server.
        assertTrue(!forgot.isShowing() && Backend.list("password_resets").size() == 1);
    }

    /** Signs the end user in as a sign-in stores them (token and user), then opens the home screen's profile menu. */
    private void openProfile() {
        // try-with-resources closes the user Realm once the token is written.
        try (Realm realm = RealmUtils.getUserRealm()) {
            realm.executeTransaction(r -> r.insertOrUpdate(new Gson().fromJson("{\"api_session_token\": \"token-of-anna\"}", UserToken.class)));
        }
        // The user record is the login item that the app's API component supplies.
        LoginUpdateUserInfo.INSTANCE.saveUser(AMSApplication.Companion.get(app()).getApiComponent().getApi().getLoginUserItem());
        main = startApp().get();
        assertNotNull(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_item_profile));
        profile = open(() -> shadowOf(main).clickMenuItem(R.id.menu_item_profile), ThemedActivity.class);
        // The menu must show the starting total of 40 points and the one stored delivery address.
        waitFor("the menu", () -> texts(profile.findViewById(R.id.container)).containsAll(List.of("My points (40)",
                "My delivery addresses", "You have 1 delivery addresses", "Privacy policy", "User agreement")));
    }

    /** Saves an address in the place form that the action opens, and hands its result back as Android does. */
    private void saveAddress(Runnable action, String address) {
        ThemedActivity form = open(action, ThemedActivity.class);
        // Copied before the form runs, so the result is matched to the request that opened it.
        Intent request = started;
        ((EditText) form.findViewById(R.id.etAddress)).setText(address);
        form.findViewById(R.id.btnSave).performClick();
        // The form finishes only once its save is done, so this waits for the save.
        waitFor("the saved place", form::isFinishing);
        // Hands the form's result code and data back to the profile screen, which then shows the
        // change.
        shadowOf(profile).receiveResult(request, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /** Runs the action and starts the activity it starts, as Android does. */
    private <T extends Activity> T open(Runnable action, Class<T> type) {
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        started = shadowOf(app()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume with the recorded intent.
        T activity = Robolectric.buildActivity(type, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row showing the text. */
    private static void click(Activity activity, String text) {
        // Finds the outermost RecyclerView whose visible texts include the text. With no match,
        // the loop below fails the test with an exception.
        RecyclerView list = (RecyclerView) find(activity.findViewById(R.id.container), text);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches whole TextView texts, so a row is clicked only if one of its views shows
            // exactly this text. Every such row is clicked.
            if (texts(list.getChildAt(i)).contains(text)) list.getChildAt(i).performClick();
        }
        // Lets the click's effects, such as a started activity or a dialog, run before the caller
        // checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A list is matched before its children are searched, so the outermost list containing the
        // text wins.
        if (view instanceof RecyclerView && texts(view).contains(text)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
