/*
 * Part of the backend stand-in (see Backend): the take-away shops. A shop's elements (categories and
 * products, each with its "parent_id", 0 at the top) are the data's "take_away_shops"."<gadget id>"
 * "elements", with its tax. The stand-in serves one device, so each shop has one cart (kept in the
 * data's "take_away_carts"), changed by add / remove / update; placing an order prices the cart from
 * the shop's data (custom prices, sizes, sub-products, the extra discount, delivery, drop-down options
 * and tax), stores it in "take_away_orders" and empties the cart.
 */
package com.lannoren.appmakerstorenative.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Tries each take-away route in turn and returns false when none matches. The handlers get the
 * shop looked up by the path's gadget id, which is null when there is none. Catalogue handlers
 * copy elements through full, which adds counts, page totals, the top-level category and a price
 * before discount: a price of 80 with a discount of 20 gives an initial_price of 100. Cart lines
 * are keyed by type ("products" or "sizes") and id, and cartOrder prices them again on each read
 * instead of storing prices. Placing an order adds it to "take_away_orders" and removes that
 * gadget's cart entry.
 */
final class TakeAwayEndpoints implements Endpoint {

    private static final String SHOP = "/gadgets/{g}/take_away";

    @Override
    public boolean handle(Call call) throws IOException {
        Map<String, String> p;
        if ((p = call.api("GET", SHOP + "/datas.json")) != null) {
            page(call, shop(p));
        } else if ((p = call.api("GET", SHOP + "/tabs.json")) != null) {
            tabs(call, shop(p));
        } else if ((p = call.api("GET", SHOP + "/categories/{id}/{seq}.json")) != null) {
            neighbour(call, shop(p), p, true);
        } else if ((p = call.api("GET", SHOP + "/datas/{id}/{seq}.json")) != null) {
            neighbour(call, shop(p), p, false);
        } else if ((p = call.api("GET", SHOP + "/categories/{id}.json")) != null) {
            JsonObject element = shop(p) == null ? null : element(shop(p), id(p));
            if (element == null) call.error(404, "Category not found");
            else call.json(full(shop(p), element, perPage(call)));
        } else if ((p = call.api("GET", SHOP + "/cart.json")) != null) {
            call.json(cartOrder(shop(p), gadget(p)));
        } else if ((p = call.api("PUT", SHOP + "/cart.json")) != null) {
            updateCart(call, shop(p), gadget(p));
        } else if ((p = call.api("POST", SHOP + "/cart/products/{id}/add.json")) != null) {
            JsonObject body = call.json().getAsJsonObject();
            add(call, shop(p), gadget(p), id(p), intOf(body, "quantity", 1), null, null, null);
        } else if ((p = call.api("POST", SHOP + "/cart/items.json")) != null) {
            JsonObject body = call.json().getAsJsonObject();
            add(call, shop(p), gadget(p), body.get("product_id").getAsLong(), intOf(body, "quantity", 1),
                    body.get("size_id"), body.get("custom_price"), body.get("sub_product_ids"));
        } else if ((p = call.api("DELETE", SHOP + "/cart/products/{id}/remove.json")) != null) {
            removeOne(call, shop(p), gadget(p), id(p));
        } else if ((p = call.api("DELETE", SHOP + "/cart/{type}/{id}.json")) != null) {
            removeLines(cart(gadget(p)), p.get("type"), id(p));
            call.json(new JsonObject());
        } else if ((p = call.api("POST", SHOP + "/cart/process.json")) != null) {
            String solution = call.form().get("payment_solution");
            placeOrder(call, shop(p), gadget(p), solution == null ? "cash" : solution);
        } else if ((p = call.api("POST", SHOP + "/cart/purchase/points.json")) != null) {
            placeOrder(call, shop(p), gadget(p), "points");
        } else if ((p = call.api("POST", SHOP + "/cart/request_invoice.json")) != null) {
            placeOrder(call, shop(p), gadget(p), "invoice");
        } else if ((p = call.api("POST", "/gadgets/{g}/take_away/orders/{id}/reorder.json")) != null) {
            reorder(call, id(p));
        } else if ((p = call.api("GET", "/end_users/orders/period/{period}.json")) != null) {
            history(call, p.get("period"));
        } else {
            return false;
        }
        return true;
    }

    // ---- the catalogue ----

    private static long gadget(Map<String, String> p) {
        return Long.parseLong(p.get("g"));
    }

    private static long id(Map<String, String> p) {
        return Long.parseLong(p.get("id"));
    }

    private static JsonObject shop(Map<String, String> p) {
        JsonObject shops = Backend.data().getAsJsonObject("take_away_shops");
        return shops == null ? null : shops.getAsJsonObject(p.get("g"));
    }

    private static List<JsonObject> elements(JsonObject shop) {
        List<JsonObject> list = new ArrayList<>();
        if (shop != null) for (JsonElement e : shop.getAsJsonArray("elements")) list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonObject element(JsonObject shop, long id) {
        for (JsonObject e : elements(shop)) if (e.get("id").getAsLong() == id) return e;
        return null;
    }

    private static long parent(JsonObject element) {
        return element.has("parent_id") ? element.get("parent_id").getAsLong() : 0;
    }

    private static boolean isCategory(JsonObject element) {
        return "category".equals(element.get("type").getAsString());
    }

    private static List<JsonObject> children(JsonObject shop, long parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject e : elements(shop)) if (parent(e) == parentId) list.add(e);
        return list;
    }

    private static List<JsonObject> descendants(JsonObject shop, long parentId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject child : children(shop, parentId)) {
            list.add(child);
            list.addAll(descendants(shop, child.get("id").getAsLong()));
        }
        return list;
    }

    private static int perPage(Call call) {
        String perPage = call.query("per_page");
        return perPage == null ? 20 : Integer.parseInt(perPage);
    }

    /** An element as the app reads it: counts, pages, its top-level category and the price before discount. */
    private static JsonObject full(JsonObject shop, JsonObject element, int perPage) {
        JsonObject full = element.deepCopy();
        long id = element.get("id").getAsLong();
        if (isCategory(element)) {
            List<JsonObject> children = children(shop, id);
            int products = 0;
            for (JsonObject child : children) if (!isCategory(child)) products++;
            full.addProperty("items_count", children.size());
            full.addProperty("products_count", products);
            full.addProperty("total_pages_count", Math.max(1, (children.size() + perPage - 1) / perPage));
        }
        JsonObject root = element;
        while (parent(root) != 0) root = element(shop, parent(root));
        if (root != element) full.add("root_item", full(shop, root, perPage));
        float discount = floatOf(element, "discount", 0);
        if (discount > 0 && !element.has("initial_price")) {
            full.addProperty("initial_price", round(floatOf(element, "price", 0) * 100 / (100 - discount)));
        }
        return full;
    }

    private static void page(Call call, JsonObject shop) throws IOException {
        if (shop == null) {
            call.error(404, "Shop not found");
            return;
        }
        String categoryId = call.query("category_id");
        long parentId = categoryId == null ? 0 : Long.parseLong(categoryId);
        if (parentId != 0 && element(shop, parentId) == null) {
            call.error(404, "Category " + parentId + " not found");
            return;
        }
        String search = call.query("search[text]");
        List<JsonObject> found = "all".equals(call.query("scope")) ? descendants(shop, parentId) : children(shop, parentId);
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject e : found) {
            if ("categories".equals(call.query("load")) && !isCategory(e)) continue;
            if (search != null && !e.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
            matching.add(e);
        }
        int perPage = perPage(call);
        int pageNumber = call.query("page") == null ? 1 : Integer.parseInt(call.query("page"));
        JsonArray items = new JsonArray();
        for (int i = (pageNumber - 1) * perPage; i >= 0 && i < Math.min(matching.size(), pageNumber * perPage); i++) {
            items.add(full(shop, matching.get(i), perPage));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("total_pages_count", Math.max(1, (matching.size() + perPage - 1) / perPage));
        reply.add("items", items);
        call.json(reply);
    }

    /** New and hot are the elements marked so in the data; sale is every discounted product. */
    private static void tabs(Call call, JsonObject shop) throws IOException {
        if (shop == null) {
            call.error(404, "Shop not found");
            return;
        }
        JsonArray newest = new JsonArray(), hot = new JsonArray(), discounted = new JsonArray();
        for (JsonObject e : elements(shop)) {
            if (e.has("is_new") && e.get("is_new").getAsBoolean()) newest.add(full(shop, e, 20));
            if (e.has("is_hot") && e.get("is_hot").getAsBoolean()) hot.add(full(shop, e, 20));
            if (!isCategory(e) && floatOf(e, "discount", 0) > 0) discounted.add(full(shop, e, 20));
        }
        JsonObject reply = new JsonObject();
        reply.add("newest_items", newest);
        reply.add("hot_items", hot);
        reply.add("discounted_items", discounted);
        call.json(reply);
    }

    /** The next or previous category (or product) under the same parent. */
    private static void neighbour(Call call, JsonObject shop, Map<String, String> p, boolean category) throws IOException {
        JsonObject element = shop == null ? null : element(shop, id(p));
        if (element == null || isCategory(element) != category) {
            call.error(404, "Not found");
            return;
        }
        List<JsonObject> siblings = new ArrayList<>();
        for (JsonObject sibling : children(shop, parent(element))) if (isCategory(sibling) == category) siblings.add(sibling);
        int index = siblings.indexOf(element) + ("next".equals(p.get("seq")) ? 1 : -1);
        if (index < 0 || index >= siblings.size()) call.error(404, "No " + p.get("seq") + " element");
        else call.json(full(shop, siblings.get(index), perPage(call)));
    }

    // ---- the cart ----

    private static JsonArray cart(long gadgetId) {
        JsonObject carts = Backend.data().getAsJsonObject("take_away_carts");
        if (carts == null) Backend.data().add("take_away_carts", carts = new JsonObject());
        if (!carts.has(String.valueOf(gadgetId))) {
            JsonObject cart = new JsonObject();
            cart.add("lines", new JsonArray());
            carts.add(String.valueOf(gadgetId), cart);
        }
        return carts.getAsJsonObject(String.valueOf(gadgetId)).getAsJsonArray("lines");
    }

    private static JsonObject checkout(long gadgetId) {
        cart(gadgetId);
        return Backend.data().getAsJsonObject("take_away_carts").getAsJsonObject(String.valueOf(gadgetId));
    }

    private static int inCart(JsonArray lines, long productId) {
        int count = 0;
        for (JsonElement line : lines) {
            if (line.getAsJsonObject().get("product_id").getAsLong() == productId) count += line.getAsJsonObject().get("quantity").getAsInt();
        }
        return count;
    }

    private static void add(Call call, JsonObject shop, long gadgetId, long productId, int quantity, JsonElement sizeId,
                            JsonElement customPrice, JsonElement subProductIds) throws IOException {
        JsonObject product = shop == null ? null : element(shop, productId);
        if (product == null || isCategory(product)) {
            call.error(404, "Product " + productId + " not found");
            return;
        }
        JsonArray lines = cart(gadgetId);
        int total = inCart(lines, productId) + quantity;
        if (!bool(product, "is_quantity_not_limited") && total > intOf(product, "remaining_quantity", 0)) {
            call.error(422, "Only " + intOf(product, "remaining_quantity", 0) + " left in stock");
            return;
        }
        if (product.has("max_quantity_per_order") && total > product.get("max_quantity_per_order").getAsInt()) {
            call.error(422, "At most " + product.get("max_quantity_per_order").getAsInt() + " per order");
            return;
        }
        if (bool(product, "is_custom_price")) {
            boolean zeroAllowed = bool(Backend.gadget(gadgetId).getAsJsonObject("settings"), "is_allow_purchase_with_zero_price");
            if (customPrice == null || customPrice.isJsonNull() || customPrice.getAsFloat() < 0
                    || (!zeroAllowed && customPrice.getAsFloat() == 0)) {
                call.error(422, "Enter a valid price");
                return;
            }
        }
        // the catalogue's + takes the first size of a sized product
        JsonArray sizes = product.getAsJsonArray("priced_sizes");
        if ((sizeId == null || sizeId.isJsonNull()) && sizes != null && sizes.size() > 0) sizeId = sizes.get(0).getAsJsonObject().get("id");
        String type = sizeId == null || sizeId.isJsonNull() ? "products" : "sizes";
        long lineId = type.equals("sizes") ? sizeId.getAsLong() : productId;
        JsonObject line = null;
        for (JsonElement existing : lines) {
            JsonObject candidate = existing.getAsJsonObject();
            if (candidate.get("type").getAsString().equals(type) && candidate.get("id").getAsLong() == lineId) line = candidate;
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("type", type);
            line.addProperty("id", lineId);
            line.addProperty("product_id", productId);
            line.addProperty("quantity", 0);
            line.add("sub_products", new JsonObject());
            lines.add(line);
        }
        line.addProperty("quantity", line.get("quantity").getAsInt() + quantity);
        if (customPrice != null && !customPrice.isJsonNull()) line.add("custom_price", customPrice);
        if (subProductIds != null && !subProductIds.isJsonNull()) {
            for (JsonElement sub : subProductIds.getAsJsonArray()) line.getAsJsonObject("sub_products").addProperty(sub.getAsString(), 1);
        }
        answerCart(call, shop, gadgetId);
    }

    /** One piece less of the product (its last line). */
    private static void removeOne(Call call, JsonObject shop, long gadgetId, long productId) throws IOException {
        JsonArray lines = cart(gadgetId);
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject line = lines.get(i).getAsJsonObject();
            if (line.get("product_id").getAsLong() != productId) continue;
            int quantity = line.get("quantity").getAsInt() - 1;
            if (quantity > 0) line.addProperty("quantity", quantity);
            else lines.remove(i);
            break;
        }
        answerCart(call, shop, gadgetId);
    }

    /** "products": every line of the product; "sizes": the size's line; "sub_products": the sub-product in every line. */
    private static void removeLines(JsonArray lines, String type, long id) {
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject line = lines.get(i).getAsJsonObject();
            if (type.equals("sub_products")) line.getAsJsonObject("sub_products").remove(String.valueOf(id));
            else if (type.equals("products") ? line.get("product_id").getAsLong() == id
                    : line.get("type").getAsString().equals(type) && line.get("id").getAsLong() == id) lines.remove(i);
        }
    }

    private static void answerCart(Call call, JsonObject shop, long gadgetId) throws IOException {
        JsonObject reply = new JsonObject();
        reply.add("cart", cartOrder(shop, gadgetId));
        call.json(reply);
    }

    /** The cart body replaces the quantities (lines left out are removed) and keeps the checkout choices. */
    private static void updateCart(Call call, JsonObject shop, long gadgetId) throws IOException {
        JsonObject body = call.json().getAsJsonObject().getAsJsonObject("cart");
        JsonObject quantities = body.has("quantities") ? body.getAsJsonObject("quantities") : new JsonObject();
        JsonArray lines = cart(gadgetId);
        for (int i = lines.size() - 1; i >= 0; i--) {
            JsonObject line = lines.get(i).getAsJsonObject();
            JsonObject kept = quantities.getAsJsonObject(line.get("type").getAsString());
            String key = line.get("id").getAsString();
            if (kept == null || !kept.has(key) || kept.get(key).getAsInt() <= 0) {
                lines.remove(i);
                continue;
            }
            line.addProperty("quantity", kept.get(key).getAsInt());
            JsonObject subs = quantities.getAsJsonObject("sub_products");
            for (String sub : new ArrayList<>(line.getAsJsonObject("sub_products").keySet())) {
                if (subs == null || !subs.has(sub)) line.getAsJsonObject("sub_products").remove(sub);
                else line.getAsJsonObject("sub_products").add(sub, subs.get(sub));
            }
        }
        JsonObject checkout = checkout(gadgetId);
        for (String choice : new String[]{"delivery_type", "delivery_location", "options", "discount_id", "from_user", "custom_fields"}) {
            checkout.add(choice, body.has(choice) ? body.get(choice) : JsonNull.INSTANCE);
        }
        call.bytes(200, "application/json", new byte[0]);
    }

    /** The cart as a TakeAwayOrder: its lines priced from the shop's data. */
    private static JsonObject cartOrder(JsonObject shop, long gadgetId) {
        JsonObject order = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement element : cart(gadgetId)) {
            JsonObject item = orderItem(shop, element.getAsJsonObject());
            if (item != null) items.add(item);
        }
        order.add("items", items);
        JsonArray widgets = new JsonArray();
        widgets.add(gadgetId);
        order.add("widgets", widgets);
        if (shop != null) {
            for (String tax : new String[]{"tax_percent", "tax_is_included", "tax_title"}) if (shop.has(tax)) order.add(tax, shop.get(tax));
        }
        return order;
    }

    private static JsonObject orderItem(JsonObject shop, JsonObject line) {
        JsonObject product = element(shop, line.get("product_id").getAsLong());
        if (product == null) return null;
        JsonObject full = full(shop, product, 20);
        float price = floatOf(product, "price", 0);
        float initialPrice = floatOf(full, "initial_price", price);
        String name = product.get("name").getAsString();
        JsonObject item = new JsonObject();
        if (line.get("type").getAsString().equals("sizes")) {
            for (JsonElement size : product.getAsJsonArray("priced_sizes")) {
                if (size.getAsJsonObject().get("id").getAsLong() != line.get("id").getAsLong()) continue;
                item.add("size", size);
                float discount = floatOf(product, "discount", 0);
                price = floatOf(size.getAsJsonObject(), "price", 0);
                initialPrice = discount > 0 ? round(price * 100 / (100 - discount)) : price;
            }
        }
        if (line.has("custom_price")) price = initialPrice = line.get("custom_price").getAsFloat();
        item.addProperty("item_id", line.get("id").getAsLong());
        item.addProperty("item_type", line.get("type").getAsString());
        item.addProperty("name", name);
        item.addProperty("quantity", line.get("quantity").getAsInt());
        item.addProperty("price", price);
        item.addProperty("initial_price", initialPrice);
        item.addProperty("available", !product.has("deleted_at")
                && (bool(product, "is_quantity_not_limited") || intOf(product, "remaining_quantity", 0) > 0));
        item.add("product", full);
        JsonArray subs = new JsonArray();
        for (Map.Entry<String, JsonElement> entry : line.getAsJsonObject("sub_products").entrySet()) {
            JsonObject sub = element(shop, Long.parseLong(entry.getKey()));
            if (sub == null) continue;
            JsonObject subItem = new JsonObject();
            subItem.addProperty("item_id", sub.get("id").getAsLong());
            subItem.addProperty("item_type", "sub_products");
            subItem.addProperty("name", sub.get("name").getAsString());
            subItem.addProperty("quantity", entry.getValue().getAsInt());
            subItem.addProperty("price", floatOf(sub, "price", 0));
            subItem.addProperty("initial_price", floatOf(sub, "price", 0));
            subItem.addProperty("available", true);
            subs.add(subItem);
        }
        item.add("sub_products", subs);
        return item;
    }

    // ---- orders ----

    /**
     * Prices the cart: the lines available (with their sub-products), less the extra discount on the
     * lines that allow it, plus delivery and the chosen drop-down options, plus tax unless included.
     */
    private static void placeOrder(Call call, JsonObject shop, long gadgetId, String paymentSolution) throws IOException {
        JsonObject user = AccountEndpoints.currentUser(call);
        if (user == null) {
            call.error(401, "Please sign in");
            return;
        }
        JsonObject order = cartOrder(shop, gadgetId);
        JsonObject checkout = checkout(gadgetId);
        JsonObject settings = Backend.gadget(gadgetId).getAsJsonObject("settings");
        JsonArray items = new JsonArray();
        double subtotal = 0, discountable = 0;
        for (JsonElement element : order.getAsJsonArray("items")) {
            JsonObject item = element.getAsJsonObject();
            if (!item.get("available").getAsBoolean()) continue;
            items.add(item);
            double line = item.get("price").getAsDouble() * item.get("quantity").getAsInt();
            for (JsonElement sub : item.getAsJsonArray("sub_products")) {
                line += sub.getAsJsonObject().get("price").getAsDouble() * sub.getAsJsonObject().get("quantity").getAsInt();
            }
            subtotal += line;
            if (!bool(item.getAsJsonObject("product"), "is_disabled_invoice_discount")) discountable += line;
        }
        if (items.size() == 0) {
            call.error(422, "Your cart is empty");
            return;
        }
        double total = subtotal - discountable * discountPercent(gadgetId, checkout.get("discount_id")) / 100;
        String deliveryType = string(checkout, "delivery_type");
        boolean delivery = "delivery".equals(deliveryType) || bool(settings, "is_fixed_address");
        double deliveryPrice = 0;
        if (delivery && settings.has("delivery_options")) {
            for (JsonElement option : settings.getAsJsonArray("delivery_options")) {
                if ("delivery".equals(string(option.getAsJsonObject(), "name"))) {
                    deliveryPrice = option.getAsJsonObject().get("price").getAsDouble();
                    break;
                }
            }
        }
        total += deliveryPrice + optionsAmount(settings, checkout.get("options"), delivery);
        float tax = floatOf(order, "tax_percent", 0);
        if (!bool(order, "tax_is_included")) total += total * tax / 100;
        if (paymentSolution.equals("points") && !payWithPoints(user, gadgetId, (int) Math.ceil(total))) {
            call.error(422, "Not enough points");
            return;
        }

        JsonArray orders = Backend.list("take_away_orders");
        order.addProperty("id", 1000 + orders.size() + 1);
        order.add("items", items);
        order.addProperty("status", "new");
        order.addProperty("created_at", System.currentTimeMillis() / 1000);
        order.addProperty("total", Math.round(total * 100) / 100.0);
        order.addProperty("delivery_type", deliveryType);
        order.addProperty("delivery_price", deliveryPrice);
        JsonElement location = checkout.get("delivery_location");
        if (location != null && location.isJsonObject()) order.add("address", location.getAsJsonObject().get("address"));
        order.addProperty("payment_solution", paymentSolution);
        order.add("from_user", checkout.get("from_user"));
        order.add("custom_fields", checkout.get("custom_fields"));
        orders.add(order);
        Backend.data().getAsJsonObject("take_away_carts").remove(String.valueOf(gadgetId));
        call.json(order);
    }

    /** Takes the points from the user's points in this shop; false when there are not enough. */
    private static boolean payWithPoints(JsonObject user, long gadgetId, int cost) {
        if (!user.has("point_details")) return false;
        for (JsonElement element : user.getAsJsonArray("point_details")) {
            JsonObject points = element.getAsJsonObject();
            if (points.get("gadget_id").getAsLong() != gadgetId || intOf(points, "available", 0) < cost) continue;
            points.addProperty("available", intOf(points, "available", 0) - cost);
            points.addProperty("spent", intOf(points, "spent", 0) + cost);
            return true;
        }
        return false;
    }

    private static float discountPercent(long gadgetId, JsonElement discountId) {
        JsonArray discounts = Backend.gadget(gadgetId).getAsJsonArray("discounts");
        if (discountId == null || discountId.isJsonNull() || discounts == null) return 0;
        for (JsonElement discount : discounts) {
            if (discount.getAsJsonObject().get("id").getAsLong() == discountId.getAsLong()) return floatOf(discount.getAsJsonObject(), "percent", 0);
        }
        return 0;
    }

    private static double optionsAmount(JsonObject settings, JsonElement chosen, boolean delivery) {
        double amount = 0;
        if (chosen == null || !chosen.isJsonObject() || !settings.has("drop_downs")) return 0;
        for (JsonElement element : settings.getAsJsonArray("drop_downs")) {
            JsonObject dropDown = element.getAsJsonObject();
            String type = string(dropDown, "delivery_type");
            if (("delivery".equals(type) && !delivery) || ("pick_up".equals(type) && delivery)) continue;
            JsonElement optionId = chosen.getAsJsonObject().get(dropDown.get("id").getAsString());
            if (optionId == null) continue;
            for (JsonElement option : dropDown.getAsJsonArray("options")) {
                if (option.getAsJsonObject().get("id").getAsLong() == optionId.getAsLong()) amount += floatOf(option.getAsJsonObject(), "price", 0);
            }
        }
        return amount;
    }

    /** The order's products go into its own shop's cart again (deleted products are left out); answers that cart. */
    private static void reorder(Call call, long orderId) throws IOException {
        for (JsonElement element : Backend.list("take_away_orders")) {
            JsonObject order = element.getAsJsonObject();
            if (order.get("id").getAsLong() != orderId) continue;
            long gadgetId = order.getAsJsonArray("widgets").get(0).getAsLong();
            JsonObject shop = Backend.data().getAsJsonObject("take_away_shops").getAsJsonObject(String.valueOf(gadgetId));
            JsonArray lines = cart(gadgetId);
            for (JsonElement itemElement : order.getAsJsonArray("items")) {
                JsonObject item = itemElement.getAsJsonObject();
                JsonObject product = element(shop, item.getAsJsonObject("product").get("id").getAsLong());
                if (product == null || product.has("deleted_at")) continue;
                JsonObject line = new JsonObject();
                line.add("type", item.get("item_type"));
                line.add("id", item.get("item_id"));
                line.add("product_id", product.get("id"));
                line.add("quantity", item.get("quantity"));
                if (bool(product, "is_custom_price")) line.add("custom_price", item.get("price"));
                JsonObject subs = new JsonObject();
                for (JsonElement sub : item.getAsJsonArray("sub_products")) {
                    subs.add(sub.getAsJsonObject().get("item_id").getAsString(), sub.getAsJsonObject().get("quantity"));
                }
                line.add("sub_products", subs);
                removeLines(lines, line.get("type").getAsString(), line.get("id").getAsLong());
                lines.add(line);
            }
            call.json(cartOrder(shop, gadgetId));
            return;
        }
        call.error(404, "Order " + orderId + " not found");
    }

    private static void history(Call call, String period) throws IOException {
        if (AccountEndpoints.currentUser(call) == null) {
            call.error(401, "Please sign in");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        long from = "week".equals(period) ? now - 7 * 86400L : "month".equals(period) ? now - 30 * 86400L : 0;
        JsonArray orders = new JsonArray();
        for (JsonElement order : Backend.list("take_away_orders")) {
            if (order.getAsJsonObject().get("created_at").getAsLong() >= from) orders.add(order);
        }
        JsonObject reply = new JsonObject();
        reply.add("orders", orders);
        call.json(reply);
    }

    // ---- JSON helpers ----

    private static boolean bool(JsonObject object, String name) {
        return object != null && object.has(name) && !object.get(name).isJsonNull() && object.get(name).getAsBoolean();
    }

    private static int intOf(JsonObject object, String name, int fallback) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsInt() : fallback;
    }

    private static float floatOf(JsonObject object, String name, float fallback) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsFloat() : fallback;
    }

    private static String string(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull() ? object.get(name).getAsString() : null;
    }

    private static float round(float value) {
        return Math.round(value * 100) / 100f;
    }
}
