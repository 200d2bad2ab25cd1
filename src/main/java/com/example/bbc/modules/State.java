/*
 * Holds the app-wide data loaded from the backend in one mutable instance and sends every backend
 * call through one pipeline. Each public request method builds a JSON body, and post turns the
 * request type into a URL and hands the work to run. run calls send on a pooled background thread
 * and parses the answer. Then, on the main thread, an optional Answer stores results in fields
 * before the listener hears success or failure. A static main-thread timer deletes tables that
 * have a negative location id and have been READY for 30 seconds. Small helpers size the product
 * grid and start card payments.
 */
package com.example.bbc.modules;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import com.example.bbc.dataModels.CheckOpenDayClosureRequest;
import com.example.bbc.dataModels.CheckOpenDayClosureResponse;
import com.example.bbc.dataModels.Country;
import com.example.bbc.dataModels.CreateOpenDayClosureRequest;
import com.example.bbc.dataModels.DefaultResult;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.DiningTableLocation;
import com.example.bbc.dataModels.PaymentType;
import com.example.bbc.dataModels.PreparationZone;
import com.example.bbc.dataModels.ProductFamily;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.PromoShoppingCart;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.Store;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.dataModels.WSProductView;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.selforder.SelfOrderKitchenStatus;
import com.example.bbc.printers.EpsonFiscalPrinter;
import com.example.bbc.utility.BitmapUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Session state of the app and its client of the backend web service at Settings.dataServiceURL.
 * Every request is POST {base}/api/{Operation} with a JSON body and a JSON answer; errors come
 * back as a non-2xx status with {"Message": ...}. Loaders fill their fields before the listener
 * is called, and every listener is called on the main thread.
 */
public class State {

    /**
     * Single shared instance, read by code elsewhere including the auto-delete timer and
     * ShoppingCartFragment; being a public non-final field, readers see whatever object it points
     * to at the moment they read it.
     */
    public static State Instance = new State();

    /**
     * Each constant names one backend operation through operation(), and it is handed back with
     * onSuccessfulResponse so one listener can tell its requests apart.
     */
    public enum RequestType {
        RECALCULATE_SHOPPING_CART, VALIDATE_USER, RESEND_VALIDATION_EMAIL, GET_AVAILABLE_MODULES, LOAD_STORE,
        LOAD_COUNTRIES, CHECK_OPEN_DAY_CLOSURE, CREATE_OPEN_DAY_CLOSURE, LOAD_PRODUCT_IMAGES, UPDATE_DINING_TABLE,
        DELETE_DINING_TABLE, LOAD_OCCUPIED_DINING_TABLES, LOAD_DINING_TABLES, APPLY_PROMO_ENGINE, GET_NEXT_PROGRESSIVE,
        GET_NEXT_TRANSACTION_NUMBER, SAVE_TRANSACTION, LOAD_PREPARATION_ZONES, LOAD_PAYMENT_TYPES, LOAD_PRODUCT_FAMILIES,
        LOAD_PRODUCT_SUBFAMILIES, LOAD_TILE_MENU_CATEGORIES, LOAD_PRODUCTS_VIEW, TEST_WS_CONNECTION,
        TEST_FISCAL_PRINTER_CONNECTION;

        /** LOAD_STORE -> "LoadStore", the operation name in the URL. */
        String operation() {
            StringBuilder sb = new StringBuilder();
            for (String part : name().split("_"))
                sb.append(part.charAt(0)).append(part.substring(1).toLowerCase(Locale.ROOT));
            return sb.toString();
        }
    }

    /**
     * Milliseconds, applied separately to connecting and to reading, so one request can take up to
     * about twice this; validateUser is the only request here that lets its caller pick another
     * value.
     */
    private static final int DEFAULT_TIMEOUT = 15000;
    /**
     * With a 10 s tick and a 30 s threshold, a READY table is deleted between 30 and 40 s after
     * its ready time, plus request delays.
     */
    private static final long AUTO_DELETE_PERIOD_MS = 10000;
    private static final long READY_AUTO_DELETE_MS = 30000;

    /**
     * One Gson for building bodies, serializing requests and parsing answers; dates are written
     * and read with a fixed millisecond pattern that ends in a literal Z.
     */
    private static final Gson GSON = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create();
    /**
     * Cached pool: a request that finds no idle thread gets a new one, and finished threads are
     * reused. Daemon threads do not keep the JVM alive, and the name marks them in thread dumps.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "state-request");
        t.setDaemon(true);
        return t;
    });

    /**
     * Set by loadStore, to null as well when the server answers null; the auto-delete timer does
     * nothing while it is null.
     */
    public Store store;
    public ShoppingCart shoppingCart = new ShoppingCart();
    public DiningTable currentDiningTable;
    public boolean isInTableEditMode;
    public String defaultCurrencyCode;
    public String defaultCurrencySymbol;
    public List<String> headerLines = new ArrayList<>();
    public List<String> footerLines = new ArrayList<>();
    public List<Country> countries = new ArrayList<>();
    public List<ProductImage> productImages = new ArrayList<>();
    public Bitmap tempBitmap;
    /**
     * Filled only by loadOccupiedDiningTables; the auto-delete timer fetches the same list but
     * never stores it here.
     */
    public List<DiningTable> occupiedDiningTables = new ArrayList<>();
    public List<DiningTable> diningTables = new ArrayList<>();
    /**
     * Replaced by loadDiningTables together with diningTables; ShoppingCartFragment looks location
     * names up in it.
     */
    public List<DiningTableLocation> diningTableLocations = new ArrayList<>();
    public List<PreparationZone> preparationZones = new ArrayList<>();
    public List<PaymentType> payments = new ArrayList<>();
    public List<WSProductView> products = new ArrayList<>();
    public List<TileMenuCategories> tileMenuCategories = new ArrayList<>();
    public List<ProductFamily> productFamilies = new ArrayList<>();
    public List<ProductSubfamily> productSubfamilies = new ArrayList<>();

    public boolean isZebraDevice;
    public boolean isPAXDevice;
    public String deviceManufacturer;

    public String fiscalPrinterSN;
    public int receiptFiscalNumber;
    public int zReportNumber;
    public String boardingPass;
    /**
     * Set from the ResultCode in getNextTransactionNumber's answer; null until that call first
     * succeeds.
     */
    public Integer newTransactionNumber;
    public String contactEmail;
    public boolean enableEreceiptDigitalOnly;

    /**
     * Width in pixels, written by getScreenResolution and 0 before that.
     */
    public int screenWidth;

    /**
     * Stays set until setTenantHeaders is called again; null makes the connection test fall back
     * to Settings.tenantId like every other request.
     */
    private String tenant;

    /** Runs on the main thread with the parsed answer and returns what the listener receives. */
    private interface Answer<T> {
        /**
         * An exception thrown here turns an HTTP success into onError with that exception's
         * message.
         */
        Object apply(T value) throws Exception;
    }

    /** The tenant that the connection test sends; every other request carries Settings.tenantId. */
    public void setTenantHeaders(String tenant) {
        this.tenant = tenant;
    }

    public void validateUser(Activity activity, String username, String password, boolean storeAvailableModules, int timeout, OnRequestListener listener) {
        // Uses the caller's timeout instead of the default, and parses the answer as a raw
        // JsonObject so that both the response and the optional module list can be read from one
        // answer.
        post(baseUrl(Settings.Instance.dataServiceURL), Settings.tenantId, RequestType.VALIDATE_USER, body("Username", username, "Password", password), timeout, JsonObject.class,
                (JsonObject o) -> {
                    UserValidationResponse response = GSON.fromJson(o, UserValidationResponse.class);
                    // A valid sign-in carries the user's modules; the caller reads them from Settings right away.
                    if (storeAvailableModules && o.has("AvailableModules"))
                        storeModules(activity, GSON.fromJson(o.get("AvailableModules"), listOf(String.class)));
                    return response;
                }, listener);
    }

    public void resendValidationEmail(Activity activity, String email, String userId, OnRequestListener listener) {
        post(RequestType.RESEND_VALIDATION_EMAIL, body("Email", email, "UserId", userId), DefaultResult.class, null, listener);
    }

    public void getAvailableModules(Activity activity, OnRequestListener listener, Context context) {
        // User id and name are read from Settings when the call is made. The answer stores the
        // module list in preferences and Settings, then passes that same list to the listener.
        post(RequestType.GET_AVAILABLE_MODULES, body("UserId", Settings.Instance.userId, "Username", Settings.Instance.username),
                listOf(String.class), (List<String> modules) -> {
                    storeModules(context, modules);
                    return modules;
                }, listener);
    }

    private static void storeModules(Context context, List<String> modules) {
        // Duplicate names collapse in the set. apply() writes preferences asynchronously, so
        // Settings.availableModules is set too, for readers who need the new set at once.
        Set<String> set = new HashSet<>(modules);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet(Settings.AVAILABLE_MODULES_KEY, set).apply();
        Settings.Instance.availableModules = set;
    }

    public void loadStore(Activity activity, OnRequestListener listener) {
        post(RequestType.LOAD_STORE, body("StoreId", Settings.Instance.storeId), Store.class, (Store s) -> {
            // A null answer is stored as a null store, and the listener then receives false
            // instead of true.
            store = s;
            return s != null;
        }, listener);
    }

    public void loadCountries(Activity activity, OnRequestListener listener) {
        post(RequestType.LOAD_COUNTRIES, body(), listOf(Country.class), (List<Country> list) -> {
            // Replaces the list object rather than filling it, so code still holding the old list
            // keeps seeing the old countries.
            countries = list;
            return list;
        }, listener);
    }

    public void checkOpenDayClosure(Activity activity, CheckOpenDayClosureRequest request, OnRequestListener listener) {
        post(RequestType.CHECK_OPEN_DAY_CLOSURE, request, CheckOpenDayClosureResponse.class, null, listener);
    }

    public void createOpenDayClosure(Activity activity, CreateOpenDayClosureRequest request, OnRequestListener listener) {
        post(RequestType.CREATE_OPEN_DAY_CLOSURE, request, DefaultResult.class, null, listener);
    }

    public void loadProductImages(Activity activity, String productId, OnRequestListener listener) {
        post(RequestType.LOAD_PRODUCT_IMAGES, body("ProductId", productId), listOf(ProductImage.class), (List<ProductImage> list) -> {
            // The list is emptied and refilled in place, and the listener gets this same list
            // object. An image whose data yields no bitmap is dropped, so three images with one
            // undecodable leave two.
            productImages.clear();
            for (ProductImage image : list) {
                image.ProductImage = BitmapUtils.getImageIconAsBitmap(image.Image);
                if (image.ProductImage != null)
                    productImages.add(image);
            }
            return productImages;
        }, listener);
    }

    /** Sends the table with its cart as ProductsJson; answers the saved table (with its id). */
    public void updateDiningTable(Activity activity, DiningTable table, OnRequestListener listener) {
        // Serializes the cart on the caller's thread before sending and writes it into the
        // caller's own table object; with no cart, ProductsJson keeps its earlier value.
        if (table.ShoppingCart != null)
            table.ProductsJson = GSON.toJson(table.ShoppingCart);
        post(RequestType.UPDATE_DINING_TABLE, table, DiningTable.class, (DiningTable saved) -> {
            // Puts the caller's cart object back on the saved table, so the listener gets the same
            // cart instance that was sent, replacing any cart parsed from the answer.
            saved.ShoppingCart = table.ShoppingCart;
            return saved;
        }, listener);
    }

    /** Every caller passes false for the last argument, which changes nothing here. */
    public void deleteDiningTable(Activity activity, DiningTable table, OnRequestListener listener, boolean unused) {
        // Only the two ids are sent. The listener may be null, as the auto-delete timer passes it,
        // and then the outcome is not reported anywhere.
        post(RequestType.DELETE_DINING_TABLE, body("DiningTableId", table.DiningTableId, "StoreId", table.StoreId), DefaultResult.class, null, listener);
    }

    public void loadOccupiedDiningTables(Activity activity, Integer storeId, OnRequestListener listener) {
        post(RequestType.LOAD_OCCUPIED_DINING_TABLES, body("StoreId", storeId), listOf(DiningTable.class), (List<DiningTable> list) -> {
            occupiedDiningTables = list;
            return list;
        }, listener);
    }

    /** The answer is {"Tables": [...], "Locations": [{DiningTableLocationId, Name}]}. */
    public void loadDiningTables(Activity activity, OnRequestListener listener, Integer storeId) {
        post(RequestType.LOAD_DINING_TABLES, body("StoreId", storeId), JsonObject.class, (JsonObject o) -> {
            // Gson returns null for a missing key, so a missing "Tables" or "Locations" leaves
            // that field null. Both fields are replaced before the listener runs, and the listener
            // receives only the tables.
            diningTables = GSON.fromJson(o.get("Tables"), listOf(DiningTable.class));
            diningTableLocations = GSON.fromJson(o.get("Locations"), listOf(DiningTableLocation.class));
            return diningTables;
        }, listener);
    }

    public void applyPromoEngine(Activity activity, ShoppingCart cart, PromoShoppingCart promoShoppingCart, OnRequestListener listener) {
        // Success does not reach the listener directly: the promo answer and the caller's listener
        // go to cart.onRecalculateListener. Errors go straight to the listener, so the listener
        // must not be null.
        post(RequestType.APPLY_PROMO_ENGINE, promoShoppingCart, PromoShoppingCart.class, null, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, RequestType requestType) {
                cart.onRecalculateListener(listener, (PromoShoppingCart) response);
            }

            @Override
            public void onError(String message) {
                listener.onError(message);
            }
        });
    }

    public void getNextProgressive(Activity activity, String key, OnRequestListener listener) {
        post(RequestType.GET_NEXT_PROGRESSIVE, body("Key", key), DefaultResult.class, null, listener);
    }

    public void getNextTransactionNumber(Activity activity, OnRequestListener listener) {
        // The assignment expression is the Answer's result, so the listener receives the stored
        // number itself, not the DefaultResult.
        post(RequestType.GET_NEXT_TRANSACTION_NUMBER, body("StoreId", Settings.Instance.storeId, "CashRegister", Settings.Instance.cashRegister),
                DefaultResult.class, (DefaultResult r) -> newTransactionNumber = r.ResultCode, listener);
    }

    public void saveTransaction(Activity activity, PromoShoppingCart promoShoppingCart, OnRequestListener listener) {
        post(RequestType.SAVE_TRANSACTION, promoShoppingCart, DefaultResult.class, null, listener);
    }

    public void loadPreparationZones(Activity activity, OnRequestListener listener, Integer storeId) {
        post(RequestType.LOAD_PREPARATION_ZONES, body("StoreId", storeId), listOf(PreparationZone.class), (List<PreparationZone> list) -> {
            preparationZones = list;
            return list;
        }, listener);
    }

    /** Answers the list; the caller adds it to payments. */
    public void loadPaymentTypes(Activity activity, OnRequestListener listener) {
        post(RequestType.LOAD_PAYMENT_TYPES, body(), listOf(PaymentType.class), null, listener);
    }

    public void loadProductFamilies(Activity activity, String searchValue, OnRequestListener listener) {
        post(RequestType.LOAD_PRODUCT_FAMILIES, body("SearchValue", searchValue), listOf(ProductFamily.class), (List<ProductFamily> list) -> {
            productFamilies = list;
            return list;
        }, listener);
    }

    public void loadTileMenuCategories(Activity activity, String searchValue, OnRequestListener listener) {
        post(RequestType.LOAD_TILE_MENU_CATEGORIES, body("SearchValue", searchValue), listOf(TileMenuCategories.class), (List<TileMenuCategories> list) -> {
            tileMenuCategories = list;
            return list;
        }, listener);
    }

    /** Replaces productSubfamilies with the subfamilies of one family. */
    public void loadProductSubfamilies(Activity activity, Integer productFamilyId, String searchValue, OnRequestListener listener) {
        post(RequestType.LOAD_PRODUCT_SUBFAMILIES, body("ProductFamilyId", productFamilyId, "SearchValue", searchValue),
                listOf(ProductSubfamily.class), (List<ProductSubfamily> list) -> {
                    productSubfamilies = list;
                    return list;
                }, listener);
    }

    /** One page of products of a grouping key ("T&lt;tile id&gt;" or "S&lt;subfamily id&gt;"); skip 0 replaces products, a later page appends. */
    public void loadProductsView(Activity activity, Integer take, Integer skip, String searchValue, String barcode, String grouppingKey,
                                 String orderBy, String orderDirection, String searchField, ArrayList<Integer> stockBrands, OnRequestListener listener) {
        JsonObject body = body("Take", take, "Skip", skip, "SearchValue", searchValue, "Barcode", barcode, "GrouppingKey", grouppingKey,
                "OrderBy", orderBy, "OrderDirection", orderDirection, "SearchField", searchField);
        body.add("StockBrands", GSON.toJsonTree(stockBrands));
        post(RequestType.LOAD_PRODUCTS_VIEW, body, listOf(WSProductView.class), (List<WSProductView> page) -> {
            // Builds a new list each time instead of mutating products. For example, take 20 with
            // skip 0 gives the first 20; skip 20 then gives those 20 plus the new page, 40 in all.
            // The skip tested is the value passed in this call.
            List<WSProductView> list = skip == 0 ? new ArrayList<>() : new ArrayList<>(products);
            list.addAll(page);
            products = list;
            return list;
        }, listener);
    }

    /** Searches the products of every group. */
    public void loadProductsViewSelfOrderAllGroups(Activity activity, int take, int skip, String orderBy, String searchValue, String searchField,
                                                   ArrayList<Integer> stockBrands, OnRequestListener listener) {
        // Passes null for the barcode, grouping key and order direction; a skip of 0 still
        // replaces products, as in loadProductsView.
        loadProductsView(activity, take, skip, searchValue, null, null, orderBy, null, searchField, stockBrands, listener);
    }

    /** Answers the server's message, which names the store. */
    public void testWSConnection(Activity activity, String url, String storeId, OnRequestListener listener) {
        // Posts to the given address rather than the saved service URL, so an address can be tried
        // before it is saved. A tenant set through setTenantHeaders takes precedence. An answer
        // without Message fails inside the Answer and is reported through onError.
        post(baseUrl(url), tenant != null ? tenant : Settings.tenantId, RequestType.TEST_WS_CONNECTION, body("StoreId", storeId), DEFAULT_TIMEOUT, JsonObject.class,
                (JsonObject o) -> o.get("Message").getAsString(), listener);
    }

    public void testFiscalPrinterConnection(Activity activity, String address, OnRequestListener listener) {
        // Runs the printer query on the same background pool without HTTP; its return value goes
        // to the listener unchanged, and any exception it throws goes to onError.
        run(RequestType.TEST_FISCAL_PRINTER_CONNECTION, () -> EpsonFiscalPrinter.queryStatus(address), null, listener);
    }

    /** Hands the amount to the PAX payment app, which answers with ipos://paymentresult (see the manifest). */
    public void startPaxElectronicPaymentIntent(Activity activity, double amount) {
        Uri uri = Uri.parse("paxpayment://pay").buildUpon()
                .appendQueryParameter("amount", String.valueOf(Math.round(amount * 100)))
                .appendQueryParameter("callback", "ipos://paymentresult").build();
        // If no installed app handles this URI, startActivity throws ActivityNotFoundException,
        // which this method does not catch.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Must run before getGridColumnCountBasedOnResolution, which reads screenWidth.
     */
    public void getScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }

    /** About one column per 220 dp of screen width, between 2 and 6. */
    public int getGridColumnCountBasedOnResolution(Activity activity) {
        float density = activity.getResources().getDisplayMetrics().density;
        // Pixels divided by density give dp. For example, 1080 px at density 2.625 is about 411
        // dp, and 411/220 truncates to 1, which is raised to 2. 2560 px at density 2 is 1280 dp,
        // giving 5. While screenWidth is still 0 the result is 2.
        return Math.max(2, Math.min(6, (int) (screenWidth / density / 220)));
    }

    /**
     * Shared by all instances, and null while the timer is stopped.
     */
    private static Handler autoDeleteHandler;

    /** Process-wide, so replacing Instance never leaves a second scheduler running. */
    private static final Runnable AUTO_DELETE = new Runnable() {
        @Override
        public void run() {
            // Reschedules itself before anything else, so the cycle continues even after the early
            // return when no store is loaded.
            autoDeleteHandler.postDelayed(this, AUTO_DELETE_PERIOD_MS);
            State state = Instance;
            if (state.store == null)
                return;
            // The Answer runs on the main thread with a null listener. The list is only inspected,
            // never stored in occupiedDiningTables, and a failed load is dropped without notice.
            state.post(RequestType.LOAD_OCCUPIED_DINING_TABLES, body("StoreId", state.store.StoreId), listOf(DiningTable.class),
                    (List<DiningTable> tables) -> {
                        for (DiningTable t : tables) {
                            SelfOrderKitchenStatus.ParsedStatus s = SelfOrderKitchenStatus.parse(t.Notes);
                            // A table is deleted only when its location id is negative, its Notes
                            // parse to READY with a positive ready time, and that time is at least
                            // 30 s old. For a table ready at 0, a check at 25 s keeps it and the
                            // next check, at 35 s, deletes it.
                            if (t.DiningTableLocationId < 0 && s.status == SelfOrderKitchenStatus.Status.READY && s.readyAtMillis > 0
                                    && System.currentTimeMillis() - s.readyAtMillis >= READY_AUTO_DELETE_MS)
                                state.deleteDiningTable(null, t, null, false);
                        }
                        return tables;
                    }, null);
        }
    };

    public void startReadySelfOrderAutoDeleteScheduler(Activity activity) {
        // Stopping first removes any pending tick from an earlier handler, so calling start twice
        // does not run two cycles.
        stopReadySelfOrderAutoDeleteScheduler();
        autoDeleteHandler = new Handler(Looper.getMainLooper());
        // The first tick runs as soon as the main thread is free, not after one period.
        autoDeleteHandler.post(AUTO_DELETE);
    }

    public void stopReadySelfOrderAutoDeleteScheduler() {
        // Removes only the pending tick; a load already sent still gets its answer and may still
        // delete tables.
        if (autoDeleteHandler != null)
            autoDeleteHandler.removeCallbacks(AUTO_DELETE);
        autoDeleteHandler = null;
    }

    private static JsonObject body(Object... keyValues) {
        JsonObject o = new JsonObject();
        // Reads the arguments as key, value pairs, so body("StoreId", 7) gives {"StoreId":7} and
        // body() gives {}. An odd argument count throws ArrayIndexOutOfBoundsException, and a
        // non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2)
            o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return o;
    }

    private static Type listOf(Class<?> type) {
        // Builds the runtime Type for a List of the given class, which Gson needs because a class
        // literal cannot carry an element type.
        return TypeToken.getParameterized(List.class, type).getType();
    }

    /** Adds "https://" when the address has no scheme and drops a trailing "/". */
    private static String baseUrl(String url) {
        String u = url == null ? "" : url.trim();
        if (!u.contains("://"))
            u = "https://" + u;
        return u.endsWith("/") ? u.substring(0, u.length() - 1) : u;
    }

    private <T> void post(RequestType type, Object body, Type answerType, Answer<T> answer, OnRequestListener listener) {
        // Reads the service URL and tenant from Settings when the call is made, and uses the
        // default timeout.
        post(baseUrl(Settings.Instance.dataServiceURL), Settings.tenantId, type, body, DEFAULT_TIMEOUT, answerType, answer, listener);
    }

    private <T> void post(String base, String tenantId, RequestType type, Object body, int timeout, Type answerType, Answer<T> answer, OnRequestListener listener) {
        // The body is serialized now, on the caller's thread, so later changes to the body object
        // do not alter this request.
        String json = GSON.toJson(body);
        // The operation name forms the path: LOAD_STORE posts to {base}/api/LoadStore. Parsing
        // happens on the background thread, so malformed JSON in the answer is reported through
        // onError.
        run(type, () -> GSON.fromJson(send(base + "/api/" + type.operation(), json, timeout, tenantId), answerType), answer, listener);
    }

    /** Does the work on a background thread, then applies the answer and calls the listener on the main thread. */
    @SuppressWarnings("unchecked")
    static <T> void run(RequestType type, Callable<Object> work, Answer<T> answer, OnRequestListener listener) {
        // The work runs on the pool. Its result or error message is copied into effectively final
        // variables so the main-thread lambda can capture them.
        EXECUTOR.execute(() -> {
            Object value = null;
            String error = null;
            try {
                value = work.call();
            } catch (Exception e) {
                error = message(e);
            }
            Object result = value;
            String failure = error;
            new Handler(Looper.getMainLooper()).post(() -> {
                Object payload = result;
                String problem = failure;
                // The Answer runs only after successful work, and it runs even when the listener
                // is null, which is what lets the auto-delete timer act without one. An answer of
                // the wrong type fails as a ClassCastException inside apply and is reported
                // through onError.
                if (problem == null && answer != null) {
                    try {
                        payload = answer.apply((T) result);
                    } catch (Exception e) {
                        problem = message(e);
                    }
                }
                if (listener == null)
                    return;
                if (problem != null)
                    listener.onError(problem);
                else
                    listener.onSuccessfulResponse(payload, type);
            });
        });
    }

    private static String send(String url, String json, int timeout, String tenantId) throws IOException {
        // Each call opens its own connection and disconnects it in finally, so no connection is
        // shared between requests.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(timeout);
            c.setReadTimeout(timeout);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The tenant header is sent only for a non-empty id; a null or empty tenant sends no
            // header.
            if (tenantId != null && !tenantId.isEmpty())
                c.setRequestProperty("X-Tenant-Id", tenantId);
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            // getResponseCode completes the exchange and waits for the status; a timeout or
            // network failure throws here and ends up in onError.
            int code = c.getResponseCode();
            // Below 400 the body comes from the input stream, otherwise from the error stream; the
            // error stream may be null, and then it reads as "".
            String text = read(code < 400 ? c.getInputStream() : c.getErrorStream());
            if (code >= 400) {
                String message = "HTTP " + code;
                try {
                    // Uses the server's Message when the error body is JSON that has one.
                    // Otherwise, for example an empty body that parses to null, the resulting
                    // exception is swallowed and the text stays like "HTTP 500".
                    message = GSON.fromJson(text, JsonObject.class).get("Message").getAsString();
                } catch (Exception ignored) {
                }
                throw new IOException(message);
            }
            return text;
        } finally {
            c.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null)
            return "";
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Loops until read returns -1 at end of stream; try-with-resources closes the stream
            // even when reading fails.
            for (int n; (n = input.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            // Decodes all collected bytes as UTF-8 at the end, so a multibyte character split
            // across two buffer reads stays intact.
            return out.toString("UTF-8");
        }
    }

    private static String message(Exception e) {
        // An exception with no message reports its class's simple name, so onError never receives
        // null.
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
