package com.lannoren.appmakerstorenative;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toolbar;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity;
import com.lannoren.appmakerstorenative.managers.RealmUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import io.realm.Realm;

/**
 * Shared steps of the shop's tests (the take-away gadget 117 of the sample app): the shop opened from
 * the home screen, texts found on the screen and tapped as a user taps them.
 */
public abstract class TakeAwayTest extends AppTest {

    protected static final long SHOP = 117;
    protected TakeAwayActivity shop;

    /** Starts the app, taps the shop on the home screen and starts the activity it asks for. */
    protected TakeAwayActivity openShop() {
        MainActivity main = startApp().get();
        click(main.findViewById(R.id.rvGadgets), "Shop");
        // getNextStartedActivity consumes the intent the home screen started, and setup() takes
        // the shop through create, start and resume.
        shop = Robolectric.buildActivity(TakeAwayActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The shop is returned only once its catalogue shows a category, so callers start on a
        // loaded screen.
        see("Drinks");
        return shop;
    }

    /** Runs the main looper (its clock too, for animations and delayed posts) until the condition holds. */
    protected void until(String what, java.util.function.BooleanSupplier condition) {
        waitFor(what, () -> {
            // Each poll moves the looper's fake clock 100 ms ahead. Delayed posts and animations
            // therefore finish within a bounded number of polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    protected void see(String text) {
        until(text, () -> find(root(), text) != null);
    }

    protected View root() {
        return shop.getWindow().getDecorView();
    }

    /** The shown TextView under root with exactly this text, or null. */
    protected static TextView find(View root, String text) {
        // A hidden view hides its whole subtree, so text under a GONE or INVISIBLE parent is never
        // matched.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match exactly. The search is depth-first in child order, and the
        // first match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text: its nearest ancestor that listens for clicks. */
    protected void click(View root, String text) {
        until(text, () -> find(root, text) != null);
        // Climbs from the text to the first ancestor with a click listener or a Checkable. The
        // loop has no other stop, so the text must sit inside such a view.
        View view = find(root, text);
        while (!view.hasOnClickListeners() && !(view instanceof Checkable)) view = (View) view.getParent();
        view.performClick();
        // Runs whatever the click posted before the test takes its next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The catalogue row (rootContainer) showing this name, or null. */
    protected View row(String name) {
        // Null when the name is not shown. Otherwise the name is expected to sit inside a
        // rootContainer row.
        View view = find(root(), name);
        while (view != null && view.getId() != R.id.rootContainer) view = (View) view.getParent();
        return view;
    }

    protected String text(View root, int id) {
        TextView view = root == null ? null : root.findViewById(id);
        // A hidden view and a missing one both read as "", so "" means "not shown".
        return view != null && view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    /** The cart count on the bottom bar ("" when hidden). */
    protected String badge() {
        return text(root(), R.id.tvCartBadge);
    }

    protected android.view.Menu menu() {
        return ((Toolbar) shop.findViewById(R.id.toolbar)).getMenu();
    }

    /** Taps + on the product's row and waits until the row counts it. */
    protected void add(String name, String expectedCount) {
        row(name).findViewById(R.id.btnAddToCart).performClick();
        // The row is looked up again on every poll, because a rebinding list may replace the row's
        // view.
        until(name + " " + expectedCount, () -> expectedCount.equals(text(row(name), R.id.tvCountInCart)));
    }

    /** Waits for the alert with this message and agrees to it. */
    protected void accept(String message) {
        // The latest dialog may be an earlier one already dismissed, so the check requires it to
        // be showing with this exact message.
        until(message, () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Signs the sample end user in, as the account screens leave it. */
    protected static void signIn() {
        // The try-with-resources closes the user Realm instance opened here.
        try (Realm realm = RealmUtils.getUserRealm()) {
            realm.executeTransaction(r -> r.insertOrUpdate(new Gson().fromJson("{\"api_session_token\": \"token-of-anna\"}", UserToken.class)));
        }
    }

    /** The backend's cart line of the product, or null. */
    protected static JsonObject cartLine(long productId) {
        JsonObject carts = Backend.data().getAsJsonObject("take_away_carts");
        // No carts, or no entry under this shop's key, means nothing is stored: null, not an
        // exception.
        if (carts == null || !carts.has(String.valueOf(SHOP))) return null;
        for (JsonElement line : carts.getAsJsonObject(String.valueOf(SHOP)).getAsJsonArray("lines")) {
            if (line.getAsJsonObject().get("product_id").getAsLong() == productId) return line.getAsJsonObject();
        }
        return null;
    }
}
