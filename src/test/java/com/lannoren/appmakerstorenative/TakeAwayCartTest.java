package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.data.realm.RealmCart;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayDeliveryChooserFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import io.realm.Realm;

/**
 * A screen height of 2000dp gives the lists room to lay out many rows at once, so rows can be
 * found by their text.
 */
@Config(qualifiers = "h2000dp")
public class TakeAwayCartTest extends TakeAwayTest {

    @Test
    public void productsAddedInTheCatalogueShowInTheCartWithTaxAndTotal() {
        openShop();
        click(root(), "Drinks");
        click(root(), "Cold drinks");
        add("Lemonade", "1");
        add("Lemonade", "2");
        click(root(), "Products");
        click(root(), "Food");
        click(root(), "Pizza");
        click(root(), "Margherita");
        // Size and extra are picked by their full labels, price included, so the pizza costs 12.00
        // + 1.50 = 13.50.
        click(root(), "Large 12.00 EUR");
        click(root(), "Extra cheese +1.50 EUR");
        shop.findViewById(R.id.btnAddToCart).performClick();
        // The badge counts pieces: 2 lemonades and 1 pizza make 3.
        until("the badge", () -> "3".equals(badge()));

        shop.findViewById(R.id.btnCart).performClick();
        see("Margherita (Large)");
        // 2 × 2.00 + 12.00 + 1.50, and 10% VAT on top
        assertEquals("VAT (10%): 1.75 EUR", text(root(), R.id.tvTaxes));
        // The subtotal 4.00 + 13.50 = 17.50 plus 1.75 VAT gives 19.25.
        assertEquals("Total: 19.25 EUR", text(root(), R.id.tvTotal));

        ((View) find(root(), "Margherita (Large)").getParent().getParent()).findViewById(R.id.btnRemove).performClick();
        // Without the pizza only the lemonades remain: 4.00 plus 0.40 VAT is 4.40.
        until("the total without the pizza", () -> "Total: 4.40 EUR".equals(text(root(), R.id.tvTotal)));
        // The pizza's cart line must also leave the backend's cart, not just the screen.
        until("the pizza out of the backend's cart", () -> cartLine(211) == null);
        assertEquals("2", badge());

        // a tax already in the prices is shown, not added
        Backend.data().getAsJsonObject("take_away_shops").getAsJsonObject("117").addProperty("tax_is_included", true);
        // Going to the products and back reopens the cart, so it reads the shop's changed tax
        // setting.
        shop.findViewById(R.id.btnProducts).performClick();
        shop.findViewById(R.id.btnCart).performClick();
        until("the total with the tax in it", () -> "Total: 4.00 EUR".equals(text(root(), R.id.tvTotal)));
        // The included VAT is worked back out of the total: 4.00 − 4.00 / 1.10 ≈ 0.36.
        assertEquals("VAT (10%): 0.36 EUR", text(root(), R.id.tvTaxes));
    }

    @Test
    public void checkoutWithDeliveryAndTheExtraDiscountPlacesTheOrderAsPriced() {
        signIn();
        openShop();
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("s", false);
        // Searching for "s" lists both the Espresso and the Tiramisu on one screen, so both can be
        // added from it.
        see("Tiramisu");
        add("Espresso", "1");
        add("Espresso", "2");
        add("Tiramisu", "1");
        View checkout = checkout();

        chooseDelivery(R.id.rbDelivery, "1 Main Street");
        ((Spinner) ((ViewGroup) checkout.findViewById(R.id.llDropDowns)).getChildAt(0).findViewById(R.id.spinner)).setSelection(2);
        // The discount chooser is started for a result; Robolectric records the request instead of
        // running the chooser.
        checkout.findViewById(R.id.btnChooseDiscount).performClick();
        ShadowActivity.IntentForResult request = shadowOf(shop).getNextStartedActivityForResult();
        // The chooser is built from the recorded intent so its list can be clicked, and its result
        // is handed back by hand below.
        ThemedActivity chooser = Robolectric.buildActivity(ThemedActivity.class, request.intent).setup().get();
        until("the discounts", () -> find(chooser.getWindow().getDecorView(), "Student (10%)") != null);
        ListView discounts = chooser.findViewById(android.R.id.list);
        discounts.performItemClick(discounts.getChildAt(0), 0, 0);
        // Without this handback the checkout would never see the chosen discount.
        shadowOf(shop).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // Espresso 5.00 less 10% (the Tiramisu takes no extra discount) + 4.50, delivery 5.00, cutlery 0.50, then 10% VAT
        until("the total", () -> "Total: 15.95 EUR".equals(text(checkout, R.id.tvTotalPay)));

        checkout.findViewById(R.id.btnContinue).performClick();
        until("the finish screen", () -> shop.findViewById(R.id.btnPlaceOrder) != null);
        shop.findViewById(R.id.btnPlaceOrder).performClick();
        until("the order", () -> shop.findViewById(R.id.tvResult).getVisibility() == View.VISIBLE);
        JsonObject order = Backend.list("take_away_orders").get(0).getAsJsonObject();
        // The order the backend received must carry exactly the total shown at checkout.
        assertEquals(15.95, order.get("total").getAsDouble(), 0);
        assertEquals("1 Main Street", order.get("address").getAsString());
        // Once the order is placed the badge shows an empty string, not 0.
        until("the empty cart", () -> "".equals(badge()));
    }

    @Test
    public void theHistoryListsTheOrdersAndAReorderFillsTheCartAgain() {
        signIn();
        // created_at is in seconds, so one day is 86400; an order from yesterday falls in the week
        // the history asks for.
        long yesterday = System.currentTimeMillis() / 1000 - 86400;
        // The order is put into the backend before the shop opens, so the history loads it.
        Backend.list("take_away_orders").add(JsonParser.parseString("{\"id\": 1001, \"widgets\": [117], \"status\": \"delivered\","
                + " \"created_at\": " + yesterday + ", \"total\": 5.5, \"items\": [{\"item_id\": 111, \"item_type\": \"products\","
                + " \"name\": \"Espresso\", \"quantity\": 2, \"price\": 2.5, \"product\": {\"id\": 111}, \"sub_products\": []}]}"));
        openShop();
        shop.findViewById(R.id.btnHistory).performClick();
        see("Order #1001");
        // The regex strips everything up to /period/ and the .json suffix, leaving the period name
        // the history requested.
        assertEquals("week", Backend.lastReceived("GET", "/orders/period/").path().replaceAll(".*/period/|\\.json", ""));
        see("Delivered");

        click(root(), "Order #1001");
        // A history line reads name × quantity, then the line total, here 2 × 2.50.
        see("Espresso × 2   5.00 EUR");
        ((View) find(root(), "Espresso × 2   5.00 EUR").getParent().getParent()).findViewById(R.id.btnReorder).performClick();
        accept(app().getString(R.string.take_away_add_to_cart_success));
        see("Espresso");
        // The reorder puts back the order's quantity of 2.
        until("the badge", () -> "2".equals(badge()));

        // an order of another shop fills that shop's cart and leaves this one's
        JsonObject shops = Backend.data().getAsJsonObject("take_away_shops");
        // Shop 130 gets a copy of this shop's data, so an order tied to it can be reordered.
        shops.add("130", shops.get(String.valueOf(SHOP)).deepCopy());
        Backend.list("take_away_orders").add(JsonParser.parseString("{\"id\": 1002, \"widgets\": [130], \"status\": \"delivered\","
                + " \"created_at\": " + yesterday + ", \"total\": 2.0, \"items\": [{\"item_id\": 121, \"item_type\": \"products\","
                + " \"name\": \"Lemonade\", \"quantity\": 1, \"price\": 2.0, \"product\": {\"id\": 121}, \"sub_products\": []}]}"));
        shop.findViewById(R.id.btnHistory).performClick();
        click(root(), "Order #1002");
        see("Lemonade × 1   2.00 EUR");
        ((View) find(root(), "Lemonade × 1   2.00 EUR").getParent().getParent()).findViewById(R.id.btnReorder).performClick();
        accept(app().getString(R.string.take_away_add_to_cart_success));
        until("the other shop's cart", () -> shadowOf(shop).peekNextStartedActivity() != null);
        // Reordering another shop's order opens that shop's gadget, identified by its gadget id.
        assertEquals(130, shadowOf(shop).getNextStartedActivity().getLongExtra("gadget_id", 0));
        try (Realm realm = Realm.getDefaultInstance()) {
            // Each shop keeps its own cart, matched by the widget id it was added under; exactly
            // one cart exists for each of the two shops.
            assertEquals(1, realm.where(RealmCart.class).equalTo("addedWidgetIds.value", SHOP).count());
            assertEquals(1, realm.where(RealmCart.class).equalTo("addedWidgetIds.value", 130L).count());
        }
    }

    @Test
    public void checkoutIsRefusedWhileAnObligatoryProfileFieldIsMissing() {
        JsonObject phone = new JsonObject();
        phone.addProperty("key", "phone");
        phone.addProperty("is_obligatory", true);
        // The phone becomes a required profile field while the signed-in user's phone is removed,
        // so the profile fails that rule.
        Backend.data().getAsJsonObject("status").getAsJsonArray("end_user_fields").add(phone);
        Backend.data().getAsJsonObject("end_user").remove("phone");
        signIn();
        openShop();
        click(root(), "Drinks");
        click(root(), "Hot drinks");
        add("Espresso", "1");
        View checkout = checkout();
        // Pick-up needs no address, so the only thing missing at checkout is the phone.
        chooseDelivery(R.id.rbPickUp, null);
        checkout.findViewById(R.id.btnContinue).performClick();
        // The cart is still saved before the refusal, which is waited for so the dialog below has
        // appeared.
        until("the cart saved", () -> Backend.lastReceived("PUT", "/cart.json") != null);
        accept(app().getString(R.string.take_away_fill_obligatory_fields));
        assertNull(shop.findViewById(R.id.btnPlaceOrder));
        // Neither the finish screen nor a request to process the cart may follow the refusal.
        assertNull(Backend.lastReceived("POST", "/cart/process.json"));
    }

    /** Opens the cart from the bottom bar and goes on to the checkout; its view. */
    private View checkout() {
        shop.findViewById(R.id.btnCart).performClick();
        // The wait checks for an Espresso row, so the cart must hold one.
        until("the cart", () -> shop.findViewById(R.id.rvCart) != null && find(shop.findViewById(R.id.rvCart), "Espresso") != null);
        shop.findViewById(R.id.btnContinue).performClick();
        // The checkout fragment is added asynchronously, so the wait covers both the fragment and
        // its view.
        until("the checkout", () -> fragment(TakeAwayProcessOrderFragment.TAG) != null && fragment(TakeAwayProcessOrderFragment.TAG).getView() != null);
        return fragment(TakeAwayProcessOrderFragment.TAG).getView();
    }

    /** Picks pick-up or delivery (to a new address) in the delivery chooser. */
    private void chooseDelivery(int type, String address) {
        // The delivery chooser opens from the checkout screen, so checkout must have run first.
        fragment(TakeAwayProcessOrderFragment.TAG).getView().findViewById(R.id.btnChooseDelivery).performClick();
        until("the delivery chooser", () -> fragment(TakeAwayDeliveryChooserFragment.class.getName()) != null);
        // The chooser is a dialog fragment tagged with its class name.
        View chooser = ((DialogFragment) fragment(TakeAwayDeliveryChooserFragment.class.getName())).getView();
        chooser.findViewById(type).performClick();
        // A null address leaves the new-address field untouched, as pick-up needs none.
        if (address != null) ((EditText) chooser.findViewById(R.id.etNewAddress)).setText(address);
        chooser.findViewById(R.id.btnSubmit).performClick();
        // Waiting for the chooser to close lets the checkout pick up the chosen delivery before
        // the caller goes on.
        until("the chooser closed", () -> fragment(TakeAwayDeliveryChooserFragment.class.getName()) == null);
    }

    private Fragment fragment(String tag) {
        // Returns null while no fragment with the tag is added, which the waits above rely on.
        return shop.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
