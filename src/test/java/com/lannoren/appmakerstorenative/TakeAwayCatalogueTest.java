package com.lannoren.appmakerstorenative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.backend.Backend;
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity;
import com.lannoren.appmakerstorenative.gadgets.take_away.details.EditCustomPriceDialog;
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ViewModeController;
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ViewModeControllerSettings;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.realm.Realm;

/**
 * A screen height of 2000dp lets many rows lay out at once, so they can be found by their text.
 */
@Config(qualifiers = "h2000dp")
public class TakeAwayCatalogueTest extends TakeAwayTest {

    @Test
    public void browseToAProductAndAddItTheBadgeCountsIt() {
        openShop();
        click(root(), "Drinks");
        see("Hot drinks");
        click(root(), "Hot drinks");
        see("Espresso");
        // The picker title shows the path of categories opened, joined by " / ".
        assertEquals("Drinks / Hot drinks", text(root(), R.id.tvCategoryPickerTitle));
        add("Espresso", "1");
        add("Espresso", "2");
        until("the badge", () -> "2".equals(badge()));
        // Two adds leave one backend cart line for the Espresso with quantity 2, not two lines.
        assertEquals(2, cartLine(111).get("quantity").getAsInt());
    }

    @Test
    public void searchFindsProductsOfEveryLevelAndTabsFilterTheTopLevel() {
        openShop();
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("lemon", false);
        // A search shows matching products from deeper levels in place of the categories.
        see("Lemonade");
        assertNull(find(root(), "Drinks"));
        // The query text is sent as the search[text] parameter of the data request.
        assertEquals("lemon", Backend.lastReceived("GET", "/datas.json").query("search[text]"));

        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("", false);
        // Clearing the query brings the top level back.
        see("Drinks");
        // A tab filters the top level to its own products, hiding the other categories and their
        // products.
        click(root(), "Hot");
        see("Espresso");
        assertNull(find(root(), "Drinks"));
        assertNull(find(root(), "Lemonade"));
    }

    @Test
    public void theViewModeIsKeptPerShop() {
        openShop();
        // Switching the view mode is stored in Realm against this shop's gadget id, here as the
        // list mode.
        menu().performIdentifierAction(R.id.take_away_view_mode, 0);
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(ViewModeController.Companion.getVIEW_TYPE_LIST(),
                    realm.where(ViewModeControllerSettings.class).equalTo("gadgetId", SHOP).findFirst().getViewMode());
        }
        click(root(), "Drinks");
        click(root(), "Hot drinks");
        see("Espresso");
        // a level of products shows as a grid only in the auto mode
        assertFalse(((RecyclerView) shop.findViewById(R.id.rvProducts)).getLayoutManager() instanceof GridLayoutManager);
    }

    @Test
    public void theChooserReturnsASubcategory() {
        openShop();
        click(root(), "Drinks");
        see("Hot drinks");
        // The picker opens the chooser for a result; Robolectric records the request instead of
        // starting it.
        shop.findViewById(R.id.llCategoryPicker).performClick();
        ShadowActivity.IntentForResult request = shadowOf(shop).getNextStartedActivityForResult();
        ChooseCategoryActivity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class, request.intent).setup().get();
        View categories = chooser.findViewById(R.id.categoryFragment);
        View subcategories = chooser.findViewById(R.id.subcategoryFragment);
        // Both panes load asynchronously: the categories and the subcategories of the current
        // category.
        until("the categories", () -> find(categories, "Food") != null && find(subcategories, "Cold drinks") != null);
        click(categories, "Food");
        until("the subcategories", () -> find(subcategories, "Pizza") != null);
        click(subcategories, "Pizza");
        // Picking a subcategory must finish the chooser with RESULT_OK.
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());

        // The result is handed back by hand, after which the shop must show the chosen
        // subcategory.
        shadowOf(shop).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        see("Margherita");
        assertEquals("Food / Pizza", text(root(), R.id.tvCategoryPickerTitle));
    }

    @Test
    public void pagesLoadAsTheListEndsAndPullingPastAnEdgeOpensTheNeighbourCategory() {
        // This setting lets a pull past the list's edge open the neighbouring category.
        Backend.gadget(SHOP).getAsJsonObject("settings").addProperty("is_jump_to_next_item_while_scrolling", true);
        JsonArray elements = Backend.data().getAsJsonObject("take_away_shops").getAsJsonObject("117").getAsJsonArray("elements");
        // Adds 25 teas under parent 11 with ids 1101 to 1125 and names Tea 01 to Tea 25, since
        // %02d pads with a zero.
        for (int i = 1; i <= 25; i++) {
            elements.add(JsonParser.parseString(String.format("{\"id\": %d, \"parent_id\": 11, \"type\": \"item\","
                    + " \"name\": \"Tea %02d\", \"price\": 2, \"is_quantity_not_limited\": true}", 1100 + i, i)));
        }
        openShop();
        click(root(), "Drinks");
        click(root(), "Hot drinks");
        // 27 elements, 20 a page: the second page loads as the list nears its end
        RecyclerView products = shop.findViewById(R.id.rvProducts);
        // The second page is requested before any scrolling, as the first page alone already
        // brings the list near its end.
        until("page 2", () -> "2".equals(Backend.lastReceived("GET", "/datas.json").query("page")));
        // Tea 25 sits on the second page, so it only shows once that page has arrived.
        scroll(products, true, "Tea 25");

        scroll(products, false, "Espresso");
        // Dragging from 100 to 400 at the list's start pulls past the top edge and must open Cold
        // drinks.
        drag(products, 100, 400);
        see("Lemonade");
        assertEquals("Drinks / Cold drinks", text(root(), R.id.tvCategoryPickerTitle));
        // back: the previous category opens at its end, and its first page loads above
        drag(products, 400, 100);
        see("Tea 25");
        // Opening the category at its end requires its first page to be loaded as well.
        until("page 1", () -> "1".equals(Backend.lastReceived("GET", "/datas.json").query("page")));
        scroll(products, false, "Espresso");
        assertEquals("Drinks / Hot drinks", text(root(), R.id.tvCategoryPickerTitle));
    }

    @Test
    public void aCustomPriceIsRefusedWhenZeroIsNotAllowed() {
        openShop();
        click(root(), "Food");
        click(root(), "Pizza");
        click(root(), "Pizza of the day");
        until("the product", () -> shop.findViewById(R.id.btnAddToCartMain) != null);
        // A product without a fixed price asks for one before it can be added.
        shop.findViewById(R.id.btnAddToCart).performClick();
        until("the price dialog", () -> shop.getSupportFragmentManager().findFragmentByTag(EditCustomPriceDialog.Companion.getTAG()) != null);
        EditCustomPriceDialog dialog = (EditCustomPriceDialog) shop.getSupportFragmentManager().findFragmentByTag(EditCustomPriceDialog.Companion.getTAG());
        MaterialEditText price = dialog.getView().findViewById(R.id.etPrice);
        // The dialog is prefilled with the product's price as a float text.
        assertEquals("10.0", price.getText().toString());

        price.setText("0");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals(app().getString(R.string.zero_price_is_not_allowed), price.getError().toString());
        // A refused price leaves the dialog open with the error on the field.
        assertTrue(dialog.isAdded());

        price.setText("12");
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        until("the dialog to close", () -> !dialog.isAdded());
        // The accepted price shows with two decimals and the currency.
        assertEquals("12.00 EUR", text(root(), R.id.tvCustomPrice));
        shop.findViewById(R.id.btnAddToCart).performClick();
        until("the badge", () -> "1".equals(badge()));
        // The backend cart line carries the entered price as custom_price.
        assertEquals(12, cartLine(212).get("custom_price").getAsFloat(), 0);
    }

    @Test
    public void theProductScreenSharesStepsToTheNextProductAndAddsAndGoesToTheCart() {
        openShop();
        click(root(), "Drinks");
        click(root(), "Hot drinks");
        click(root(), "Espresso");
        until("the product", () -> shop.findViewById(R.id.btnNextItem) != null);
        menu().performIdentifierAction(R.id.menu_item_share, 0);
        // The share starts a chooser; the shared link sits in the intent wrapped under
        // EXTRA_INTENT.
        Intent share = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://shop.example/products/111", share.getStringExtra(Intent.EXTRA_TEXT));

        shop.findViewById(R.id.btnNextItem).performClick();
        until("the next product", () -> "Cappuccino".equals(text(root(), R.id.tvTitle)));
        // The next product's screen shows its own price, here 3.00 EUR.
        assertEquals("3.00 EUR", text(root(), R.id.take_away_price));
        // This button adds the product and goes on to the cart, which the wait checks.
        shop.findViewById(R.id.btnAddToCartMain).performClick();
        until("the cart", () -> shop.findViewById(R.id.rvCart) != null && find(shop.findViewById(R.id.rvCart), "Cappuccino") != null);
        assertEquals("1", badge());
    }

    @Test
    public void stockPerOrderAndMinimumQuantityRules() {
        openShop();
        ((SearchView) menu().findItem(R.id.search).getActionView()).setQuery("a", false);
        // Searching for "a" lists the Cappuccino, the Tiramisu and the water on one screen.
        see("Tiramisu");

        // at most 3 Cappuccinos an order, though 5 are in stock
        add("Cappuccino", "1");
        add("Cappuccino", "2");
        add("Cappuccino", "3");
        // A fourth Cappuccino is refused with a toast, as three is the per-order limit.
        row("Cappuccino").findViewById(R.id.btnAddToCart).performClick();
        assertEquals(app().getString(R.string.error_reached_max_quantity_per_order), ShadowToast.getTextOfLatestToast());
        // only 2 Tiramisus are left
        add("Tiramisu", "1");
        add("Tiramisu", "2");
        // A third Tiramisu is refused with a toast, as only two are in stock.
        row("Tiramisu").findViewById(R.id.btnAddToCart).performClick();
        assertEquals(app().getString(R.string.take_away_such_quantity_is_not_available), ShadowToast.getTextOfLatestToast());
        // Both refusals leave the cart lines at 3 and 2.
        assertEquals(3, cartLine(112).get("quantity").getAsInt());
        assertEquals(2, cartLine(221).get("quantity").getAsInt());

        // the water comes at least 2 packs at a time, after the user agrees; 2 packs of 6 are 12 pieces
        row("Water 6-pack").findViewById(R.id.btnAddToCart).performClick();
        // Accepting the minimum-amount warning adds the minimum of 2 packs at once.
        accept(app().getString(R.string.warning_cart_minimum_amount_of_product, 2));
        until("2 packs", () -> "2".equals(text(row("Water 6-pack"), R.id.tvCountInCart)));
        // The total count is in pieces: 2 packs × 6 = 12.
        assertEquals("12", text(row("Water 6-pack"), R.id.tvTotalCountInCart));
        row("Water 6-pack").findViewById(R.id.btnRemoveFromCart).performClick();
        // Going below the minimum asks again, and accepting removes the whole line.
        accept(app().getString(R.string.warning_cart_minimum_amount_of_product, 2));
        until("the water out of the cart", () -> cartLine(122) == null && "".equals(text(row("Water 6-pack"), R.id.tvCountInCart)));
        // Only 3 Cappuccinos and 2 Tiramisus remain: 5 pieces.
        assertEquals("5", badge());
    }

    /** Scrolls to the list's end (or start), again as pages arrive, until the text shows. */
    private void scroll(RecyclerView list, boolean toEnd, String text) {
        until(text, () -> {
            // The scroll repeats on each poll, so a page that arrives later is scrolled to its new
            // end.
            list.scrollToPosition(toEnd ? list.getAdapter().getItemCount() - 1 : 0);
            return find(root(), text) != null;
        });
    }

    private void drag(View view, float fromY, float toY) {
        // Every event uses one time as both down time and event time, so the list sees a single
        // gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        // Moves step by 50 pixels toward toY, the sign giving the direction, up to and including
        // toY; from 100 to 400 that is 7 moves.
        for (float y = fromY; Math.abs(y - fromY) <= Math.abs(toY - fromY); y += Math.signum(toY - fromY) * 50) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The gesture ends at toY, where the list decides whether the pull went past its edge.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 50, toY, 0));
    }
}
