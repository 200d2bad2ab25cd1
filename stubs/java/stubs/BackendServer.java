// Stands in for the iPOS backend web service (Settings.dataServiceURL) that State talks to: every
// call is POST {base}/api/{Operation} with a JSON body and a JSON answer; failures answer a non-2xx
// status with {"Message": ...}. Data lives in memory, loaded from backend-seed.json (classpath).
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class BackendServer {

    private static final String TENANT_HEADER = "X-Tenant-Id";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject seed;
    private final JsonArray tables;
    private final JsonArray transactions = new JsonArray();
    private final JsonArray openDays = new JsonArray();
    private final JsonArray resentMails = new JsonArray();
    private final Map<String, Integer> counters = new HashMap<>();
    private HttpServer server;

    public BackendServer() {
        seed = JsonParser.parseReader(new InputStreamReader(
                BackendServer.class.getResourceAsStream("/backend-seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        tables = seed.getAsJsonArray("DiningTables");
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Sets NonFiscalPrinterIp ("host[:port]") of the preparation zone with this name. */
    public synchronized void setPreparationZonePrinter(String zoneName, String printerIp) {
        for (JsonObject zone : where(seed.getAsJsonArray("PreparationZones"), z -> zoneName.equalsIgnoreCase(str(z, "Name"))))
            zone.addProperty("NonFiscalPrinterIp", printerIp);
    }

    public synchronized List<JsonObject> getDiningTables() {
        return where(tables, t -> true);
    }

    public synchronized List<JsonObject> getTransactions() {
        return where(transactions, t -> true);
    }

    public synchronized List<JsonObject> getOpenDays() {
        return where(openDays, t -> true);
    }

    public synchronized List<JsonObject> getResentMails() {
        return where(resentMails, t -> true);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonElement answer;
        try {
            synchronized (this) {
                int api = path.indexOf("/api/");
                if (api < 0)
                    throw new Fail(404, "Unknown path " + path);
                String tenant = exchange.getRequestHeaders().getFirst(TENANT_HEADER);
                JsonArray tenants = seed.getAsJsonArray("Tenants");
                if (tenant != null && !tenant.isEmpty() && !tenants.contains(new JsonPrimitive(tenant)))
                    throw new Fail(403, "Unknown tenant " + tenant);
                JsonElement body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8));
                answer = answer(path.substring(api + 5), body.isJsonObject() ? body.getAsJsonObject() : new JsonObject());
            }
        } catch (Fail f) {
            status = f.status;
            answer = message(f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = message(e.toString());
        }
        byte[] bytes = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(String operation, JsonObject b) {
        switch (operation) {
            case "ValidateUser": {
                JsonObject user = user(u -> str(u, "Email").equalsIgnoreCase(String.valueOf(str(b, "Username"))));
                JsonObject r = new JsonObject();
                if (user == null || !str(user, "Password").equals(str(b, "Password"))) {
                    r.addProperty("IsUsernameOrPasswordInvalid", true);
                } else if (user.get("IsDisabled").getAsBoolean()) {
                    r.addProperty("IsUsernameDisabled", true);
                    r.add("UserId", user.get("UserId"));
                } else {
                    for (String key : new String[]{"UserId", "StoreId", "CurrencyId", "CountryCode"})
                        r.add(key, user.get(key));
                    JsonObject store = store(user.get("StoreId"));
                    JsonObject setup = new JsonObject();
                    for (String key : new String[]{"ReceiptHeader", "ReceiptFooter", "RequestOpenDayCash", "IsOpticalClient"})
                        setup.add(key, store.get(key));
                    r.add("StoreSetup_Result", setup);
                    r.add("AvailableModules", modules(user));
                }
                return r;
            }
            case "ResendValidationEmail": {
                JsonObject user = user(u -> str(u, "UserId").equals(str(b, "UserId")));
                if (user == null)
                    throw new Fail(404, "Unknown user");
                JsonObject mail = new JsonObject();
                mail.addProperty("Email", str(user, "Email"));
                mail.add("UserId", user.get("UserId"));
                mail.addProperty("Time", System.currentTimeMillis());
                resentMails.add(mail);
                return result(0);
            }
            case "GetAvailableModules": {
                JsonObject user = user(u -> str(u, "UserId").equalsIgnoreCase(String.valueOf(str(b, "UserId"))));
                if (user == null)
                    throw new Fail(404, "Unknown user");
                return modules(user);
            }
            case "LoadStore":
                return orNull(store(b.get("StoreId")));
            case "LoadCountries":
                return seed.get("Countries");
            case "CheckOpenDayClosure":
            case "CreateOpenDayClosure": {
                JsonObject store = store(b.get("StoreId"));
                if (store == null)
                    throw new Fail(404, "Unknown store " + b.get("StoreId"));
                String day = LocalDate.now().toString();
                boolean open = !where(openDays, d -> str(d, "UserId").equalsIgnoreCase(str(b, "UserId")) && d.get("StoreId").equals(b.get("StoreId"))
                        && d.get("CashRegister").equals(b.get("CashRegister")) && day.equals(str(d, "Day"))).isEmpty();
                if (operation.startsWith("Check")) {
                    JsonObject r = result(0);
                    r.addProperty("IsOpenDayCreated", open);
                    r.add("Amount", store.get("OpenDayAmount"));
                    return r;
                }
                if (open)
                    return result(1);
                JsonObject record = b.deepCopy();
                record.addProperty("Day", day);
                openDays.add(record);
                return result(0);
            }
            case "LoadProductImages": {
                JsonArray images = new JsonArray();
                JsonElement list = seed.getAsJsonObject("ProductImages").get(String.valueOf(str(b, "ProductId")));
                if (list != null)
                    for (JsonElement image : list.getAsJsonArray()) {
                        JsonObject o = new JsonObject();
                        o.add("ProductId", b.get("ProductId"));
                        o.add("Image", image);
                        images.add(o);
                    }
                return images;
            }
            case "UpdateDiningTable": {
                int id = num(b, "DiningTableId", 0).intValue();
                if (id <= 0) { // a new table gets the next free id
                    for (JsonElement t : tables)
                        id = Math.max(id, t.getAsJsonObject().get("DiningTableId").getAsInt());
                    id = Math.max(id, 0) + 1;
                }
                JsonObject table = b.deepCopy();
                table.addProperty("DiningTableId", id);
                removeTable(id);
                tables.add(table);
                return table;
            }
            case "DeleteDiningTable": {
                int id = num(b, "DiningTableId", 0).intValue();
                if (!removeTable(id))
                    throw new Fail(404, "Dining table " + id + " not found");
                return result(0);
            }
            case "LoadOccupiedDiningTables":
                return array(where(tables, t -> t.get("StoreId").equals(b.get("StoreId")) && t.has("IsOccupied") && t.get("IsOccupied").getAsBoolean()));
            case "LoadDiningTables": {
                JsonObject r = new JsonObject();
                r.add("Tables", array(where(tables, t -> t.get("StoreId").equals(b.get("StoreId")))));
                r.add("Locations", array(where(seed.getAsJsonArray("DiningTableLocations"), l -> l.get("StoreId").equals(b.get("StoreId")))));
                return r;
            }
            case "ApplyPromoEngine":
                return applyPromotions(b);
            case "GetNextProgressive":
                return result(next("Progressive|" + str(b, "Key")));
            case "GetNextTransactionNumber":
                return result(next("Transaction|" + b.get("StoreId") + "|" + b.get("CashRegister")));
            case "SaveTransaction": {
                JsonObject transaction = b.deepCopy();
                transaction.addProperty("SavedTransactionId", transactions.size() + 1);
                transactions.add(transaction);
                return result(0);
            }
            case "LoadPreparationZones":
                return array(where(seed.getAsJsonArray("PreparationZones"), z -> z.get("StoreId").equals(b.get("StoreId"))));
            case "LoadPaymentTypes":
                return seed.get("PaymentTypes");
            case "LoadProductFamilies":
                return array(where(seed.getAsJsonArray("ProductFamilies"), f -> matches(f, "Name", str(b, "SearchValue"))));
            case "LoadTileMenuCategories":
                return array(where(seed.getAsJsonArray("TileMenuCategories"), c -> matches(c, "Name", str(b, "SearchValue"))));
            case "LoadProductSubfamilies":
                return array(where(seed.getAsJsonArray("ProductSubfamilies"), s -> s.get("ProductFamilyId").equals(b.get("ProductFamilyId"))
                        && matches(s, "Name", str(b, "SearchValue"))));
            case "LoadProductsView": {
                String key = str(b, "GrouppingKey");
                String field = str(b, "SearchField") == null ? "Name" : str(b, "SearchField");
                String order = str(b, "OrderBy") == null ? "Name" : str(b, "OrderBy");
                List<JsonObject> found = where(seed.getAsJsonArray("Products"), p -> (key == null
                        || p.getAsJsonArray("GrouppingKeys").contains(new JsonPrimitive(key))) && matches(p, field, str(b, "SearchValue")));
                found.sort(Comparator.comparing(p -> String.valueOf(str(p, order))));
                int skip = num(b, "Skip", 0).intValue();
                int take = num(b, "Take", found.size()).intValue();
                return array(found.subList(Math.min(skip, found.size()), Math.min(skip + take, found.size())));
            }
            case "TestWsConnection": {
                JsonObject store = isNull(b, "StoreId") ? seed.getAsJsonArray("Stores").get(0).getAsJsonObject() : store(b.get("StoreId"));
                if (store == null)
                    throw new Fail(404, "Store " + str(b, "StoreId") + " not found");
                return message("Connection established. Store: " + str(store, "Name") + " (" + store.get("StoreId") + ")");
            }
            default:
                throw new Fail(404, "Unknown operation " + operation);
        }
    }

    /**
     * Rows: unit price (as sent, else the catalogue price) x quantity, less the row's discounts: a
     * seeded promotion (percent off once the row reaches MinQuantity) plus manual effects of the
     * row; NetRowValueVatIncluded is what remains. The cart gets the summed totals.
     */
    private JsonObject applyPromotions(JsonObject cart) {
        double gross = 0, discount = 0, quantity = 0;
        for (JsonElement e : cart.getAsJsonArray("Items")) {
            JsonObject item = e.getAsJsonObject();
            List<JsonObject> products = where(seed.getAsJsonArray("Products"), p -> str(p, "ProductId").equals(str(item, "ProductId")));
            double unit = num(item, "GrossUnitValueVatIncluded", num(item, "OriginalUnitValueVatIncluded",
                    products.isEmpty() ? 0 : num(products.get(0), "SalePrice", 0))).doubleValue();
            double qty = num(item, "Quantity", 1).doubleValue();
            double rowDiscount = 0;
            if (item.has("CanApplyPromotions") && item.get("CanApplyPromotions").getAsBoolean())
                for (JsonObject promotion : where(seed.getAsJsonArray("Promotions"), p -> str(p, "ProductId").equals(str(item, "ProductId"))))
                    if (qty >= num(promotion, "MinQuantity", 1).doubleValue())
                        rowDiscount += unit * qty * num(promotion, "DiscountPercent", 0).doubleValue() / 100;
            List<JsonObject> effects = where(item.has("Effects") ? item.getAsJsonArray("Effects") : new JsonArray(), x -> true);
            if (cart.has("Effects") && cart.get("Effects").isJsonArray())
                effects.addAll(where(cart.getAsJsonArray("Effects"), x -> num(x, "RowNumber", -1).intValue() == num(item, "RowNumber", 0).intValue()));
            for (JsonObject effect : effects)
                rowDiscount += num(effect, "RowDiscountValue", 0).doubleValue();
            rowDiscount = round(rowDiscount);
            item.addProperty("GrossUnitValueVatIncluded", unit);
            item.addProperty("RowDiscountValue", rowDiscount);
            item.addProperty("NetRowValueVatIncluded", round(unit * qty - rowDiscount));
            gross += unit * qty;
            discount += rowDiscount;
            quantity += qty;
        }
        cart.addProperty("GrossValue", round(gross));
        cart.addProperty("DiscountValue", round(discount));
        cart.addProperty("NetValue", round(gross - discount));
        cart.addProperty("Quantity", quantity);
        return cart;
    }

    private JsonObject user(Predicate<JsonObject> test) {
        List<JsonObject> users = where(seed.getAsJsonArray("Users"), test);
        return users.isEmpty() ? null : users.get(0);
    }

    private JsonObject store(JsonElement storeId) {
        if (storeId == null || storeId.isJsonNull())
            return null;
        List<JsonObject> stores = where(seed.getAsJsonArray("Stores"), s -> s.get("StoreId").getAsString().equals(storeId.getAsString()));
        return stores.isEmpty() ? null : stores.get(0);
    }

    private JsonArray modules(JsonObject user) {
        JsonArray modules = user.getAsJsonArray("Modules").deepCopy();
        if (modules.size() == 0)
            modules.add("No Modules Available");
        return modules;
    }

    private boolean removeTable(int id) {
        for (int i = 0; i < tables.size(); i++)
            if (tables.get(i).getAsJsonObject().get("DiningTableId").getAsInt() == id) {
                tables.remove(i);
                return true;
            }
        return false;
    }

    private int next(String key) {
        int value = counters.getOrDefault(key, 0) + 1;
        counters.put(key, value);
        return value;
    }

    private static List<JsonObject> where(JsonArray array, Predicate<JsonObject> test) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array)
            if (test.test(e.getAsJsonObject()))
                list.add(e.getAsJsonObject());
        return list;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static boolean matches(JsonObject o, String field, String search) {
        return search == null || search.trim().isEmpty() || String.valueOf(str(o, field)).toLowerCase().contains(search.trim().toLowerCase());
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean isNull(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull();
    }

    private static Number num(JsonObject o, String key, Number fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsNumber();
    }

    private static JsonElement orNull(JsonObject o) {
        return o == null ? JsonNull.INSTANCE : o;
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static JsonObject result(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("ResultCode", code);
        return r;
    }

    private static JsonObject message(String text) {
        JsonObject r = new JsonObject();
        r.addProperty("Message", text);
        return r;
    }

    private static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
