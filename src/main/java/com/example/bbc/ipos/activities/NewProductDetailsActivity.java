/*
 * Shows one product's details (name, price, description, image pager, toppings and a free-text
 * note) from intent extras, and either edits an existing row of the shared cart or adds the
 * product to it. The hide-top-bar extra picks self-order mode, which brings its own layout,
 * quantity buttons, an on-screen kiosk keyboard, kiosk styling and an inactivity timer that
 * returns to SelfOrderActivity; otherwise the action bar, cart badge menu and a soft-keyboard
 * detector are used. Shared state lives in State.Instance: productImages is cleared in onCreate
 * and filled in onResume, and shoppingCart, tempBitmap and currentDiningTable are read and written
 * here. Topping and note edits go to both the local ShoppingCartItem and the cart row at the
 * passed position, while the CanAddNewItemToCart extra makes confirm add a new item instead.
 */
package com.example.bbc.ipos.activities;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.bbc.adapters.ProductImagesAdapter;
import com.example.bbc.adapters.ToppingsAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ProductImage;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.dataModels.Topping;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.SelfOrderActivity;
import com.example.bbc.ipos.selforder.SelfOrderInactivityController;
import com.example.bbc.ipos.selforder.SelfOrderUiFeedback;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardController;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;
import com.example.bbc.modules.State;
import com.example.bbc.utility.BitmapUtils;
import com.example.bbc.utility.Util;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as a bottom-navigation listener; onNavigationItemSelected reacts only to the item whose id
 * is btnConfirm.
 */
public class NewProductDetailsActivity extends BaseAppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    WSBarcodeInfo barcodeInfo;
    TextView tvProductName, tvProductCode, tvProductStock, tvProductColor, tvProductSize, tvProductPrice, tvProductBarcode, tvProductDescription,
            tvProductPromoPrice;
    Button btnDeleteToppings;
    Button btnConfirm;
    Button btnBackSelfOrder;
    Button btnQtyMinus;
    Button btnQtyPlus;
    /**
     * Boolean extra that turns on self-order mode; onCreate, isSelfOrderMode, addItemToCart and
     * addNewItem each read it again from the intent rather than caching it.
     */
    public static final String EXTRA_HIDE_TOP_BAR = "extra_hide_top_bar";
    TextView tvQtyValue;
    TextView tvBadge;
    /**
     * Index into State.Instance.shoppingCart.cartItems of the row being edited; -1, the default
     * when the extra is missing, makes topping and note edits skip the cart entirely.
     */
    int ShoppingCartItemPosition;
    ShoppingCartItem shoppingCartItem;
    EditText etExtraNote;
    ScrollView svProductDetails;

    ViewPager vpProductImages;
    TabLayout tlProductImages;
    BottomNavigationView bnProductDetails;
    /**
     * Overwritten from an extra in onCreate; it decides whether the cart menu is inflated and
     * whether onResume refreshes the badge.
     */
    boolean isShoppingCartButtonVisible = true;
    MenuItem btGoToShoppingCart;
    DiningTable diningTable;
    ProductImagesAdapter adapter;
    private KioskKeyboardController kioskKeyboardController;
    private SelfOrderInactivityController inactivityController;

    /**
     * Quantity chosen in self-order mode; the minus button never takes it below 1, the plus button
     * has no upper bound, and it scales both the shown price and the quantity added to the cart.
     */
    private int selfOrderQuantity = 1;

    /**
     * Toppings shown by the list, built from the product's CompositionExtended string; it starts
     * empty and is filled after the adapter already holds it.
     */
    private List<Topping> toppings;
    RecyclerView rvSelectedToppings;
    private ToppingsAdapter toppingsAdapter;
    String notes;
    private List<Topping> selectedToppings;
    RecyclerView rvToppingsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        diningTable = (DiningTable) getIntent().getSerializableExtra("diningTable");

        // Checks intent for null before reading the flag, so a missing intent falls back to the
        // normal layout.
        final boolean hideTopBarIntent = intent != null && intent.getBooleanExtra(EXTRA_HIDE_TOP_BAR, false);

        if (hideTopBarIntent) {
            setContentView(R.layout.activity_product_details_new_self_order);
        } else {
            setContentView(R.layout.activity_product_details_new);
        }

        if (getSupportActionBar() != null) {
            if (hideTopBarIntent) {
                getSupportActionBar().hide();
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        setTitle(R.string.GeneralDetails);

        if (hideTopBarIntent) {
            // The timer exists only in self-order mode, so every later use is guarded by a null
            // check.
            inactivityController = new SelfOrderInactivityController(this);
            // Stops the timer from firing once the activity is finishing or destroyed.
            inactivityController.setEnabledChecker(() -> !isFinishing() && !isDestroyed());
            // runOnUiThread makes the reset run on the main thread whatever thread raises the
            // timeout.
            inactivityController.setOnTimeout(() -> runOnUiThread(this::resetToIdleFromTimeout));
        }


        // Emptying the shared image list makes onResume fetch images for this product instead of
        // showing those left from the previous one.
        State.Instance.productImages.clear();
        toppings = new ArrayList<>();
        // Looked up here because the toppings adapter is attached right below, before bindControls
        // runs and finds it again.
        rvToppingsList = findViewById(R.id.rvToppingsList);
        selectedToppings = (ArrayList<Topping>) getIntent().getSerializableExtra("toppingsList");
        notes = getIntent().getStringExtra("notes");

        // Both callbacks forward the topping with its current state, so adding and removing take
        // the same path into addOrRemoveProductTopping.
        toppingsAdapter = new ToppingsAdapter(toppings, selectedToppings,
                new ToppingsAdapter.OnToppingChangedListener() {

                    @Override
                    public void onToppingAdded(Topping topping) {
                        addOrRemoveProductTopping(topping, topping.getState());
                    }

                    @Override
                    public void onToppingRemoved(Topping topping) {
                        addOrRemoveProductTopping(topping, topping.getState());
                    }
                });

        rvToppingsList.setLayoutManager(new LinearLayoutManager(this));
        rvToppingsList.setAdapter(toppingsAdapter);


        // Views must be bound before adapters and listeners use them; setListeners already calls
        // updateDisplayedPrice, which at this point has neither cart item nor barcode info and
        // shows 0, and the real price is set later by loadDataInControls.
        bindControls();
        setAdapters();
        setListeners();

        if (hideTopBarIntent) {
            setupKioskKeyboardIfPresent();
        }

        if (hideTopBarIntent && btnBackSelfOrder != null) {
            btnBackSelfOrder.setVisibility(View.VISIBLE);
            btnBackSelfOrder.setOnClickListener(v -> finish());

            // Kiosk styling for self-order mode
            View content = findViewById(android.R.id.content);
            if (content != null) {
                content.setBackgroundResource(R.drawable.kiosk_bg_gradient);
            }
            View buttonsLayout = findViewById(R.id.buttonsLayout);
            if (buttonsLayout != null) {
                buttonsLayout.setBackgroundResource(R.drawable.kiosk_footer_surface);
            }

            if (btnConfirm != null) {
                btnConfirm.setBackgroundResource(R.drawable.kiosk_btn_approve);
                btnConfirm.setTextColor(getResources().getColor(android.R.color.white));
                btnConfirm.setAllCaps(false);
            }

            btnBackSelfOrder.setBackgroundResource(R.drawable.kiosk_btn_surface);
            btnBackSelfOrder.setTextColor(getResources().getColor(R.color.kiosk_text));
            btnBackSelfOrder.setAllCaps(false);
        }


        setNoteFocusListener();

        // Self-order mode uses its own keyboard view, so the soft-keyboard detector is attached
        // only in normal mode.
        if (!hideTopBarIntent) {
            detectKeyboard();
        }


        setCaptionForAddOrConfirmButton();
        disableToppingsForNewProduct();
        // Links the tab dots to the pager so each image page gets an indicator.
        tlProductImages.setupWithViewPager(vpProductImages);
        isShoppingCartButtonVisible = intent.getBooleanExtra("isShoppingCartButtonVisible", true);
        shoppingCartItem = (ShoppingCartItem) intent.getSerializableExtra("ShoppingCartItem");
        barcodeInfo = (WSBarcodeInfo) intent.getSerializableExtra("BarcodeInfo");
        // When no BarcodeInfo extra is passed, the product data comes from the cart item being
        // edited.
        if (barcodeInfo == null)
            barcodeInfo = shoppingCartItem.barcodeInfo;

        ShoppingCartItemPosition = intent.getIntExtra("shoppingCartItemPosition", -1);
        // These run last because they need barcodeInfo and shoppingCartItem; toppings are parsed
        // into the list before the adapter is told to refresh.
        loadDataInControls();
        loadToppingsForProduct();
        loadSavedToppingsForCurrentItem();
    }

    /**
     * Only the add case changes the caption; otherwise the button keeps the text set by the
     * layout.
     */
    private void setCaptionForAddOrConfirmButton() {
        if (getIntent().getBooleanExtra("CanAddNewItemToCart", false))
            btnConfirm.setText(getString(R.string.GeneralAddToCart));
    }

    /**
     * For a new product the topping list is hidden and its clear button disabled; topping edits
     * are stored only through a cart row position, never on the new item.
     */
    private void disableToppingsForNewProduct() {
        if (getIntent().getBooleanExtra("CanAddNewItemToCart", false)) {
            rvToppingsList.setVisibility(View.GONE);
            btnDeleteToppings.setEnabled(false);
        }
    }

    private void setNoteFocusListener() {
        etExtraNote.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                scrollToEditText();
            }
        });
    }

    private void scrollToEditText() {
        // Posting defers the scroll to the view's message queue, so etExtraNote's bottom is read
        // when the runnable runs rather than at the moment focus changes.
        svProductDetails.post(() ->
                svProductDetails.smoothScrollTo(0, etExtraNote.getBottom())
        );
    }

    /**
     * Runs on every global layout: with a root height of 2000 and a visible frame ending at 1100,
     * the hidden strip is 900, above 15% (300), so the keyboard counts as open and the confirm
     * button is hidden until the frame grows back.
     */
    private void detectKeyboard() {
        View rootView = findViewById(android.R.id.content);

        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            rootView.getWindowVisibleDisplayFrame(r);

            int screenHeight = rootView.getRootView().getHeight();
            int keypadHeight = screenHeight - r.bottom;

            boolean keyboardVisible = keypadHeight > screenHeight * 0.15;

            if (keyboardVisible) {
                btnConfirm.setVisibility(View.GONE);
            } else {
                btnConfirm.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * Writes only when editing an existing row: the topping's name and state go to the local item,
     * whose toppingsList is then assigned to the cart row so both point at the same list.
     */
    private void addOrRemoveProductTopping(Topping topping, int state) {
        if (ShoppingCartItemPosition != -1) {
            shoppingCartItem.addTopping(topping.getName(), state);
            State.Instance.shoppingCart.cartItems.get(ShoppingCartItemPosition).toppingsList = shoppingCartItem.toppingsList;
        }
    }

    /**
     * Same rule as toppings: the note reaches the local item and the cart row only when a row
     * position was passed.
     */
    private void saveShoppingCartItemNote(String note) {
        if (ShoppingCartItemPosition != -1) {
            shoppingCartItem.Notes = note;
            State.Instance.shoppingCart.cartItems.get(ShoppingCartItemPosition).Notes = note;
        }
    }

    /**
     * Each ';'-separated name becomes an unselected topping (state 0): "A;B" gives two entries,
     * and Java's split drops trailing empty parts, so "A;B;" also gives two; a null or empty
     * string leaves the list empty.
     */
    private void loadToppingsForProduct() {
        String productCompositionString = barcodeInfo.CompositionExtended;

        if (productCompositionString != null && !productCompositionString.isEmpty()) {
            String[] stringArray = productCompositionString.split(";");
            for (String name : stringArray) {
                Topping topping = new Topping(name, 0);
                toppings.add(topping);
            }
        }
    }

    /**
     * Only refreshes the list; which toppings start selected comes from the selectedToppings list
     * handed to the adapter in onCreate.
     */
    private void loadSavedToppingsForCurrentItem() {
        toppingsAdapter.notifyDataSetChanged();
    }

    private void loadDataInControls() {
        tvProductName.setText(barcodeInfo.Name);
        updateDisplayedPrice();
        tvProductDescription.setText(barcodeInfo.Description);
        // The note comes from the "notes" extra, not from the cart item.
        etExtraNote.setText(notes);
    }

    /**
     * Binds the on-screen keyboard to the note field only when the layout has both views; any
     * exception is swallowed so the screen still opens without the keyboard.
     */
    private void setupKioskKeyboardIfPresent() {
        try {
            KioskKeyboardView kioskKeyboardView = findViewById(R.id.kioskKeyboard);
            if (kioskKeyboardView == null || etExtraNote == null) return;

            kioskKeyboardController = new KioskKeyboardController(this, kioskKeyboardView);
            kioskKeyboardController.bind(etExtraNote, KioskKeyboardView.Mode.DEFAULT);
        } catch (Exception ignored) {

        }
    }

    /**
     * Picks the unit price from the cart item when there is one, else from the product's SalePrice
     * (never a promo), and multiplies by the quantity, which is always 1 outside self-order mode.
     */
    private void updateDisplayedPrice() {
        if (tvProductPrice == null) return;

        double qty = 1;
        if (isSelfOrderMode()) {
            qty = selfOrderQuantity;
        }

        double unit = 0;
        double netUnit = 0;
        boolean hasPromo = false;

        if (shoppingCartItem != null) {
            unit = shoppingCartItem.grossUnitValue != null ? shoppingCartItem.grossUnitValue : 0;
            // The net row value is spread over the row's quantity; a missing one falls back to the
            // unit price, which means no promo. A promo is shown only when the net unit value is
            // strictly lower, e.g. unit 10.00 and net 8.00 gives 10.00 struck through and 8.00.
            netUnit = shoppingCartItem.netRowValue != null ? shoppingCartItem.netRowValue / shoppingCartItem.quantity : unit;
            hasPromo = netUnit < unit;
        } else if (barcodeInfo != null) {
            unit = barcodeInfo.SalePrice != null ? barcodeInfo.SalePrice : 0;
            netUnit = unit;
            hasPromo = false;
        }

        // With unit 10.00, net 8.00 and a self-order quantity of 3, the base shows 30.00 and the
        // promo 24.00.
        double displayedBase = unit * qty;
        double displayedPromo = netUnit * qty;

        // Prezzo principale (barrato se promo)
        tvProductPrice.setPaintFlags(tvProductPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        tvProductPrice.setText(Util.getPriceString(displayedBase));

        // Prezzo promo (se presente)
        if (tvProductPromoPrice != null) {
            // The strike flag was cleared above so each call starts unstruck and a promo that no
            // longer applies leaves no strike behind; without the promo view the base price is
            // never struck.
            if (hasPromo) {
                tvProductPrice.setPaintFlags(tvProductPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                tvProductPromoPrice.setText(Util.getPriceString(displayedPromo));
                tvProductPromoPrice.setVisibility(View.VISIBLE);
            } else {
                tvProductPromoPrice.setText("");
                tvProductPromoPrice.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Asks State to load this product's images into State.Instance.productImages, then makes sure
     * the pager has at least one page before refreshing it.
     */
    private void loadProductImages() {
        State.Instance.loadProductImages(this, barcodeInfo.ProductId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object returnedData, State.RequestType requestType) {
                ProductImage productImage = new ProductImage();

                // If the response left the list empty, the bitmap held in State is used as the
                // only image, else the default product picture.
                if (State.Instance.productImages.size() == 0) {
                    if (State.Instance.tempBitmap != null) {
                        productImage.ProductImage = State.Instance.tempBitmap;
                        State.Instance.productImages.add(0, productImage);
                    } else {
                        productImage.ProductImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_product_big);
                        State.Instance.productImages.add(productImage);
                    }
                }

                // A single image needs no page indicator, so the tabs are hidden below two images.
                if (State.Instance.productImages.size() < 2) {
                    tlProductImages.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String errorMessage) {
                ProductImage productImage = new ProductImage();

                // On error the held bitmap is put first even if the list already has entries; the
                // default picture is added only when the list is still empty afterwards.
                if (State.Instance.tempBitmap != null) {
                    productImage.ProductImage = State.Instance.tempBitmap;
                    State.Instance.productImages.add(0, productImage);
                }

                if (State.Instance.productImages.size() == 0) {
                    productImage.ProductImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_product_big);
                    State.Instance.productImages.add(productImage);
                }
                adapter.notifyDataSetChanged();
                Util.showToastMessage(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void setListeners() {
        if (isSelfOrderMode()) {
            // Each call restarts the quantity at 1 and shows it and its price before the buttons
            // are wired.
            selfOrderQuantity = 1;
            if (tvQtyValue != null) tvQtyValue.setText(String.valueOf(selfOrderQuantity));
            updateDisplayedPrice();

            if (btnQtyMinus != null) {
                btnQtyMinus.setOnClickListener(v -> {
                    // This guard keeps the quantity at least 1; a press at 1 does nothing.
                    if (selfOrderQuantity > 1) {
                        selfOrderQuantity--;
                        if (tvQtyValue != null) tvQtyValue.setText(String.valueOf(selfOrderQuantity));
                        updateDisplayedPrice();
                    }
                });
            }
            if (btnQtyPlus != null) {
                btnQtyPlus.setOnClickListener(v -> {
                    selfOrderQuantity++;
                    if (tvQtyValue != null) tvQtyValue.setText(String.valueOf(selfOrderQuantity));
                    updateDisplayedPrice();
                });
            }
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When adding, the note is copied onto the product before addNewItem puts it in
                // the cart; the row note is then saved in every case, which writes only when a row
                // position exists.
                if (getIntent().getBooleanExtra("CanAddNewItemToCart", false)) {
                    barcodeInfo.Notes = etExtraNote.getText().toString();
                    addNewItem();
                }
                saveShoppingCartItemNote(etExtraNote.getText().toString());
                onBackPressed();
            }
        });

        // Clears the selection, sets every topping back to state 0 and writes that to the cart
        // row, then empties the product's own toppingsList when barcodeInfo exists.
        btnDeleteToppings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedToppings.clear();
                for (Topping item : toppings) {
                    item.setState(0);
                    addOrRemoveProductTopping(item, 0);
                }

                toppingsAdapter.notifyDataSetChanged();
                if (barcodeInfo != null) {
                    barcodeInfo.toppingsList.clear();
                }
            }
        });
    }

    private void setAdapters() {
        adapter = new ProductImagesAdapter(this);
        vpProductImages.setAdapter(adapter);
        // Attaches the same adapter already set in onCreate.
        rvToppingsList.setAdapter(toppingsAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The inactivity timer runs only while the screen is resumed; onPause stops it.
        if (inactivityController != null) {
            inactivityController.start();
        }

        try {
            // The list is empty after onCreate or after onSaveInstanceState cleared it in the
            // background, so images are fetched then; otherwise the pager just redraws what is
            // there.
            if (State.Instance.productImages.size() == 0) {
                loadProductImages();
            } else {
                adapter.notifyDataSetChanged();
            }

            if (isShoppingCartButtonVisible)
                setBadge();
        } catch (Exception e) {
            Util.logException(e);
        }
    }

    @Override
    protected void onPause() {
        // Stopped before super.onPause so no timeout fires while the screen is paused.
        if (inactivityController != null) {
            inactivityController.stop();
        }

        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (inactivityController != null && ev != null) {
            int action = ev.getAction();
            // Only finger down and up reset the inactivity timer; moves do not, and every event
            // still goes on to the normal dispatch.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                inactivityController.notifyUserInteraction();
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    private void resetToIdleFromTimeout() {
        try {
            Intent intent = new Intent(this, SelfOrderActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing SelfOrderActivity back, closing the
            // screens above it, and the extra tells it the return came from a timeout.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra(SelfOrderActivity.EXTRA_TIMEOUT_RESET, true);
            startActivity(intent);
        } catch (Exception ignored) {

        } finally {
            // finish runs in finally so this screen closes even when starting the idle screen
            // throws.
            finish();
        }
    }

    /**
     * Creates an empty cart if none exists, hides the badge at 0 products and otherwise shows the
     * count capped as text, e.g. 7 shows "7" and 120 shows "+99"; visibility is set only when it
     * changes.
     */
    private void setBadge() {
        if (tvBadge == null) {
            return;
        }

        if (State.Instance.shoppingCart == null) {
            State.Instance.shoppingCart = new ShoppingCart();
        }

        int productsNumber = State.Instance.shoppingCart.getProductsNumber();
        if (productsNumber == 0) {
            if (tvBadge.getVisibility() != View.GONE) {
                tvBadge.setVisibility(View.GONE);
            }
        } else {
            tvBadge.setText(productsNumber > 99 ? "+99" : String.valueOf(productsNumber));
            if (tvBadge.getVisibility() != View.VISIBLE) {
                tvBadge.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addItemToCart(double quantity) {
        // The held bitmap, when present, is stored on the product as a string icon before it is
        // added.
        if (State.Instance.tempBitmap != null) {
            barcodeInfo.ImageIcon = BitmapUtils.bitmapToString(State.Instance.tempBitmap);
        }

        final Intent intent = getIntent();
        final boolean selfOrderMode = intent != null && intent.getBooleanExtra(EXTRA_HIDE_TOP_BAR, false);

        // In self-order mode or with a current dining table the cart is recalculated after adding;
        // otherwise the item is added with no recalculation.
        if (selfOrderMode || State.Instance.currentDiningTable != null) {
            State.Instance.shoppingCart.addItem(barcodeInfo, quantity);

            State.Instance.shoppingCart.recalculate(this, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object returnedData, State.RequestType requestType) {
                    // currentDiningTable is read again when the response arrives, and the table is
                    // saved only outside self-order mode.
                    if (!selfOrderMode && State.Instance.currentDiningTable != null) {
                        updateDiningTable();
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    Util.showToastMessage(getApplicationContext(), errorMessage, Toast.LENGTH_LONG);
                }
            });
        } else {
            State.Instance.shoppingCart.addItem(barcodeInfo, quantity);
        }

    }

    /**
     * Saves the current dining table through State and reports the result with a toast.
     */
    private void updateDiningTable() {
        State.Instance.updateDiningTable(this, State.Instance.currentDiningTable, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object returnedData, State.RequestType requestType) {
                Util.showToastMessage(getApplicationContext(), getString(R.string.GeneralProductAddedToCart), Toast.LENGTH_SHORT);
            }

            @Override
            public void onError(String errorMessage) {
                Util.showToastMessage(getApplicationContext(), "Error adding product to cart:" +errorMessage, Toast.LENGTH_LONG);
            }
        });
    }

    private void addNewItem() {
        final boolean selfOrderMode = getIntent() != null && getIntent().getBooleanExtra(EXTRA_HIDE_TOP_BAR, false);
        // Self-order mode adds the chosen quantity; normal mode always adds one unit.
        final double qtyToAdd = selfOrderMode ? selfOrderQuantity : 1;

        addItemToCart(qtyToAdd);

        if (selfOrderMode) {
            String productName = barcodeInfo == null ? null : barcodeInfo.Name;
            // The quantity comes from an int or 1, so rounding to an int for the feedback keeps
            // its value.
            int quantityInt = (int) Math.round(qtyToAdd);
            SelfOrderUiFeedback.publishAddedToCart(productName, quantityInt);
        }

        onBackPressed();
    }


    /**
     * findViewById returns null for ids missing from the chosen layout, which is why the
     * self-order views (back and quantity buttons, quantity text) are null-checked where used.
     */
    private void bindControls() {
        vpProductImages = findViewById(R.id.vpProductImages);
        tlProductImages = findViewById(R.id.tlProductImages);

        tvProductName = findViewById(R.id.tvProductName);
        tvProductCode = findViewById(R.id.tvProductCode);
        tvProductStock = findViewById(R.id.tvProductStock);
        tvProductColor = findViewById(R.id.tvProductColor);
        tvProductSize = findViewById(R.id.tvProductSize);
        tvProductPrice = findViewById(R.id.tvProductPrice);
        tvProductPromoPrice = findViewById(R.id.tvProductPromoPrice);

        tvProductBarcode = findViewById(R.id.tvProductBarcode);
        tvProductDescription = findViewById(R.id.tvProductDescription);

        bnProductDetails = findViewById(R.id.bnProductDetails);
        rvToppingsList = findViewById(R.id.rvToppingsList);
        btnDeleteToppings = findViewById(R.id.btnCancelExtras);
        btnConfirm = findViewById(R.id.btnConfirm);
        btnBackSelfOrder = findViewById(R.id.btnBackSelfOrder);
        btnQtyMinus = findViewById(R.id.btnQtyMinus);
        btnQtyPlus = findViewById(R.id.btnQtyPlus);
        tvQtyValue = findViewById(R.id.tvQtyValue);
        etExtraNote = findViewById(R.id.etExtraNote);
        svProductDetails = findViewById(R.id.svProductDetails);
    }

    /**
     * Same test onCreate uses to pick the layout, read again from the intent each time.
     */
    private boolean isSelfOrderMode() {
        return getIntent() != null && getIntent().getBooleanExtra(EXTRA_HIDE_TOP_BAR, false);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The bottom-bar confirm item adds the product with the current note; every item returns
        // true so it is shown as selected.
        if (item.getItemId() == R.id.btnConfirm) {
            barcodeInfo.Notes = etExtraNote.getText().toString();
            addNewItem();
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // When the app is going to the background the shared images are dropped so onResume loads
        // them again.
        if (!isAppOnForeground(getApplicationContext())) {
            State.Instance.productImages.clear();
            adapter.notifyDataSetChanged();
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The cart menu, and with it the badge view, exists only when the cart button is visible;
        // returning false shows no menu.
        if (isShoppingCartButtonVisible) {
            getMenuInflater().inflate(R.menu.product_details_menu, menu);
            btGoToShoppingCart = menu.findItem(R.id.btGoToShoppingCart);
            View view = btGoToShoppingCart.getActionView();
            tvBadge = view.findViewById(R.id.tvBadge);
            setBadge();
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBadgeClick(View v) {
        goToShoppingCart();
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing cart screen on the stack instead of stacking a
     * new one.
     */
    private void goToShoppingCart() {
        Intent intent = new Intent(this, ShoppingCartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private String getStockText() {
        // A null or non-positive stock shows out of stock; NaN also does, because the negated
        // comparison is true for it, and 5.0 gives the stock label followed by ": 5.0".
        if (barcodeInfo.AvailableStockQuantity == null || !(barcodeInfo.AvailableStockQuantity > 0.0)) {
            return getString(R.string.GeneralOutOfStock);
        } else {
            return getString(R.string.GeneralStock) + ": " + barcodeInfo.AvailableStockQuantity.toString();
        }
    }

    class ProductAttribute {
        Integer id;
        String name;

        ProductAttribute(Integer id, String name) {
            this.id = id;
            this.name = name;
        }
    }
}
