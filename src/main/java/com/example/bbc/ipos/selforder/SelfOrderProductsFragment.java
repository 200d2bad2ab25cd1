/*
 * Runs the self-order kiosk's product screen: a column of category buttons, a product grid, an
 * on-screen-keyboard search box and a footer with the cart total, item badge, order button and
 * cancel button. Category taps and scroll paging ask State.Instance for products, and each answer
 * is shown by handing State.Instance.products to the grid adapter. Search text of three or more
 * characters is debounced, then searched across all groups. The same products list therefore
 * serves both modes, and currentSearchQuery, wasSearchActive and selectedCategoryButton keep them
 * apart. Grid taps come back through onProductAdded into the host activity's session cart, whose
 * recalculation refreshes the footer.
 */
package com.example.bbc.ipos.selforder;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.ProductsGridAdapter;
import com.example.bbc.dataModels.ProductSubfamily;
import com.example.bbc.dataModels.TileMenuCategories;
import com.example.bbc.dataModels.WSBarcodeInfo;
import com.example.bbc.interfaces.OnProductAddedListener;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardController;
import com.example.bbc.ipos.selforder.keyboard.KioskKeyboardView;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.ArrayList;

public class SelfOrderProductsFragment extends Fragment implements OnProductAddedListener {

    /**
     * Search asks for up to 200 matches in one request with skip 0, so search results never page.
     */
    private static final int GLOBAL_SEARCH_PAGE_SIZE = 200;
    /**
     * A trimmed query shorter than this empties the grid instead of searching.
     */
    private static final int SEARCH_MIN_CHARS = 3;
    /**
     * Each text change restarts this wait, so only a query left unchanged for 280 ms is sent.
     */
    private static final long SEARCH_DEBOUNCE_MS = 280;

    private LinearLayout subfamiliesContainer;
    private RecyclerView productsRecyclerView;
    private ProductsGridAdapter adapter;
    /**
     * Key of the last product load, "T" plus a tile category id or "S" plus a subfamily id; scroll
     * paging reuses it for the next page.
     */
    private String grouppingKey;

    private TextView tvFooterTotalValue;
    private View addFeedbackCard;
    private TextView tvAddFeedback;

    private Activity activity;
    private Button btViewCart;
    private TextView tvCartBadge;
    private Button btCancelOrder;

    /**
     * Highlighted category button; it is null while search is active or when nothing has been
     * picked.
     */
    private Button selectedCategoryButton;
    /**
     * First tile category button; it is clicked to reload a category when the search text is
     * cleared.
     */
    private Button firstCategoryButton;

    private KioskKeyboardController kioskKeyboardController;
    private EditText etProductSearch;
    /**
     * Main-looper handler for the search debounce and the feedback hide timer; onPause drops
     * everything pending on it.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private Runnable hideAddFeedbackRunnable;
    private Runnable searchDebounceRunnable;
    /**
     * Raw field text, spaces included; checks and comparisons trim it first.
     */
    private String currentSearchQuery = "";
    /** True while a scroll page request is out, so the bottom row asks for each page once. */
    private boolean isPageLoading;
    /**
     * Search state seen on the previous text change, so onSearchQueryChanged acts only when search
     * turns on or off.
     */
    private boolean wasSearchActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached here for the keyboard, the grid layout, the cart recalculation and the toasts;
        // setLayout and search do nothing when it is null.
        activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.GeneralSelfOrder));
        }
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_self_order_products, container, false);

        tvFooterTotalValue = v.findViewById(R.id.tvFooterTotalValue);
        subfamiliesContainer = v.findViewById(R.id.subfamiliesContainer);
        productsRecyclerView = v.findViewById(R.id.productsRecyclerView);
        addFeedbackCard = v.findViewById(R.id.addFeedbackCard);
        tvAddFeedback = v.findViewById(R.id.tvAddFeedback);

        btViewCart = v.findViewById(R.id.btViewCart);
        tvCartBadge = v.findViewById(R.id.tvCartBadge);
        btCancelOrder = v.findViewById(R.id.btCancelOrder);
        etProductSearch = v.findViewById(R.id.etProductSearch);

        // The host cast assumes a SelfOrderActivity; a tap while detached does nothing, because
        // getActivity() is then null.
        btViewCart.setOnClickListener(x -> {
            SelfOrderActivity host = (SelfOrderActivity) getActivity();
            if (host != null) host.showCart();
        });

        btCancelOrder.setOnClickListener(x -> {
            SelfOrderActivity host = (SelfOrderActivity) getActivity();
            if (host != null) host.requestCancelOrder();
        });

        // setLayout must come before the loads: it creates the adapter, and every load answer and
        // the first category click end in adapter.updateData.
        setLayout();
        setupSearchAndKeyboard(v);
        loadProductsCategories();
        refreshFooterTotal();
        refreshCartButton();
        refreshCancelButton();
        showPendingAddToCartFeedback();

        productsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The cast relies on the GridLayoutManager set in setLayout; if setLayout returned
                // early there is no manager and paging is skipped.
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();

                    // Paging starts only once the last row is visible and at least 100 items are
                    // loaded. The first category page asks for 100, so a smaller result never
                    // pages. Further scroll events wait until the page asked for has answered.
                    if ((lastVisibleItemPosition + 1) >= totalItemCount && totalItemCount >= 100 && !isPageLoading) {
                        isPageLoading = true;
                        // Skip is the number of products State currently holds, so after a first
                        // page of 100 this asks for items 100 to 119 of the same key.
                        loadProductsByGrouppingKey(20, State.Instance.products.size(), grouppingKey);
                    }
                }
            }
        });

        return v;
    }

    /**
     * Binds the kiosk keyboard to the search field, watches its text, makes the end drawable act
     * as a clear button, and hides the keyboard on touches in the grid or the category list.
     */
    private void setupSearchAndKeyboard(View root) {
        if (root == null) {
            return;
        }

        KioskKeyboardView keyboardView = root.findViewById(R.id.kioskKeyboard);
        if (keyboardView != null && etProductSearch != null && activity != null) {
            // The controller exists only when the keyboard view, the field and the activity are
            // all present, so every later use checks it for null.
            kioskKeyboardController = new KioskKeyboardController(activity, keyboardView);
            kioskKeyboardController.bind(etProductSearch, KioskKeyboardView.Mode.DEFAULT);
        }

        if (etProductSearch != null) {
            updateSearchClearIcon("");
            etProductSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // no-op
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This also fires for the setText("") calls from the clear icon and from
                    // category taps, so those pass through onSearchQueryChanged as well.
                    currentSearchQuery = s == null ? "" : s.toString();
                    updateSearchClearIcon(currentSearchQuery);
                    onSearchQueryChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // no-op
                }
            });
            etProductSearch.setOnTouchListener((v, event) -> {
                if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // Index 2 of the relative compound drawables is the end drawable;
                    // updateSearchClearIcon sets it only while the text is not blank.
                    Drawable clearDrawable =
                            etProductSearch.getCompoundDrawablesRelative()[2];
                    if (clearDrawable != null) {
                        int drawableWidth = clearDrawable.getBounds().width();
                        // The clear area is the last drawableWidth pixels before the end padding:
                        // for a field 600 wide, with end padding 20 and a 48-wide icon, a tap at x
                        // of 532 or more clears.
                        int clearButtonStart = etProductSearch.getWidth()
                                - etProductSearch.getPaddingEnd()
                                - drawableWidth;
                        if ((int) event.getX() >= clearButtonStart) {
                            etProductSearch.setText("");
                            etProductSearch.requestFocus();
                            if (kioskKeyboardController != null) {
                                kioskKeyboardController.showFor(etProductSearch, KioskKeyboardView.Mode.DEFAULT);
                            }
                            // Returning true consumes the tap that cleared the field.
                            return true;
                        }
                    }
                    if (kioskKeyboardController != null) {
                        kioskKeyboardController.showFor(etProductSearch, KioskKeyboardView.Mode.DEFAULT);
                    }
                }
                // Other touches return false so the field still handles focus and cursor placement
                // itself.
                return false;
            });
        }

        // Only ACTION_DOWN hides the keyboard. The listener returns false so grid scrolling and
        // button clicks still get the touch.
        View.OnTouchListener hideKeyboardTapListener = (v, event) -> {
            if (kioskKeyboardController != null && event != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                kioskKeyboardController.hideIfShowing();
            }
            return false;
        };

        if (productsRecyclerView != null) {
            productsRecyclerView.setOnTouchListener(hideKeyboardTapListener);
        }

        View categoriesScroll = root.findViewById(R.id.categoriesScroll);
        if (categoriesScroll != null) {
            categoriesScroll.setOnTouchListener(hideKeyboardTapListener);
        }
    }

    private boolean isSearchActive() {
        // Whitespace-only text counts as no search.
        return currentSearchQuery != null && !currentSearchQuery.trim().isEmpty();
    }

    private void updateSearchClearIcon(String text) {
        if (etProductSearch == null) {
            return;
        }

        boolean showClear = text != null && !text.trim().isEmpty();
        Drawable clearDrawable = showClear
                ? getResources().getDrawable(R.drawable.ic_kiosk_clear)
                : null;
        if (clearDrawable != null) {
            // setCompoundDrawablesRelative uses the bounds the drawable already has, so they are
            // set to the intrinsic size here; the touch handler reads this width.
            clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        }
        etProductSearch.setCompoundDrawablesRelative(null, null, clearDrawable, null);
    }

    /**
     * Example: typing "c" turns search on and drops the highlight, and its one character empties
     * the grid. "cof" then queues a search. Deleting all text turns search off and clicks the
     * first category.
     */
    private void onSearchQueryChanged() {
        boolean searchActive = isSearchActive();

        // Entering search drops the category highlight. Leaving search reselects the first
        // category and reloads its products; a category tap leaves search before it clears the
        // text, so only its own category loads.
        if (searchActive && !wasSearchActive) {
            unselectCategory();
        }
        if (!searchActive && wasSearchActive && firstCategoryButton != null) {
            firstCategoryButton.performClick();
        }
        wasSearchActive = searchActive;

        if (!searchActive) {
            return;
        }

        String query = currentSearchQuery == null ? "" : currentSearchQuery.trim();
        if (query.length() < SEARCH_MIN_CHARS) {
            // Any search already queued is not removed here, but its answer is dropped by the
            // query check in loadGlobalSearchResults.
            adapter.updateData(new ArrayList<>());
            return;
        }

        // Cancels the previous queued search, so typing "coff" quickly sends only the last query.
        if (searchDebounceRunnable != null) {
            uiHandler.removeCallbacks(searchDebounceRunnable);
        }
        // The trimmed query is captured now and later compared with the live text, to drop answers
        // for text that has since changed.
        searchDebounceRunnable = () -> loadGlobalSearchResults(query);
        uiHandler.postDelayed(searchDebounceRunnable, SEARCH_DEBOUNCE_MS);
    }

    private void setLayout() {
        if (activity == null) return;

        // Called before the column count is taken, which is based on the screen resolution.
        State.Instance.getScreenResolution(activity);
        int numColumns = State.Instance.getGridColumnCountBasedOnResolution(activity);

        productsRecyclerView.setLayoutManager(new GridLayoutManager(activity, numColumns));
        // The fragment is passed as the OnProductAddedListener, so product taps in the grid arrive
        // in onProductAdded.
        adapter = new ProductsGridAdapter(activity, this, () -> 1.0, true);
        productsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        // Re-reads the session each time the screen returns and shows any add-to-cart feedback
        // published in the meantime.
        super.onResume();
        refreshFooterTotal();
        refreshCartButton();
        refreshCancelButton();
        showPendingAddToCartFeedback();
    }

    @Override
    public void onPause() {
        // Drops a queued search and a pending feedback hide before pausing.
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    /**
     * Null when detached; the cast assumes the host is a SelfOrderActivity.
     */
    private SelfOrderSession session() {
        SelfOrderActivity host = (SelfOrderActivity) getActivity();
        return host == null ? null : host.getSession();
    }

    private void refreshFooterTotal() {
        SelfOrderSession session = session();
        if (session == null) return;

        // A missing cart shows as a total of 0.0; otherwise the cart's net value is formatted.
        double total = session.cart == null ? 0.0 : session.cart.netValue.doubleValue();
        String formatted = Util.getPriceString(total);

        if (tvFooterTotalValue != null) {
            tvFooterTotalValue.setText(formatted);
        }
    }

    private void refreshCartButton() {
        SelfOrderSession session = session();
        int count = 0;
        if (session != null && session.cart != null) {
            // The order button is enabled and the badge shown only for a positive count, e.g. 3
            // items give a badge of "3"; 0 hides it.
            count = session.cart.getProductsNumber();
        }

        if (btViewCart != null) {
            btViewCart.setText(getString(R.string.SelfOrderActionOrder));
            btViewCart.setEnabled(count > 0);
        }

        if (tvCartBadge != null) {
            if (count > 0) {
                tvCartBadge.setText(String.valueOf(count));
                tvCartBadge.setVisibility(View.VISIBLE);
            } else {
                tvCartBadge.setVisibility(View.GONE);
            }
        }
    }

    private void refreshCancelButton() {
        SelfOrderActivity host = (SelfOrderActivity) getActivity();
        boolean enabled = host != null && host.canCancelCurrentOrder();
        btCancelOrder.setEnabled(enabled);
        // A disabled cancel button is also dimmed to 60% opacity.
        btCancelOrder.setAlpha(enabled ? 1f : 0.60f);
    }

    /**
     * Public entry that runs the three footer refreshes of onResume without the feedback.
     */
    public void refreshBottomButtons() {
        refreshFooterTotal();
        refreshCartButton();
        refreshCancelButton();
    }

    private void showPendingAddToCartFeedback() {
        // Consuming clears the pending feedback, so each message is shown once even across several
        // resumes.
        SelfOrderUiFeedback.AddedToCartFeedback feedback =
                SelfOrderUiFeedback.consumeAddedToCart();
        if (feedback == null || addFeedbackCard == null || tvAddFeedback == null) {
            return;
        }

        // A blank or missing product name falls back to the generic product string.
        String productName = feedback.productName == null || feedback.productName.trim().isEmpty()
                ? getString(R.string.GeneralProduct)
                : feedback.productName.trim();
        String message = getString(R.string.SelfOrderAddedToCartFeedback,
                feedback.quantity, productName);

        // A new message cancels the earlier hide timer, so it stays up for the full 1800 ms.
        if (hideAddFeedbackRunnable != null) {
            uiHandler.removeCallbacks(hideAddFeedbackRunnable);
        }

        tvAddFeedback.setText(message);
        addFeedbackCard.setVisibility(View.VISIBLE);
        // The card starts transparent and 24 px low, then fades in and slides up over 180 ms.
        addFeedbackCard.setAlpha(0f);
        addFeedbackCard.setTranslationY(24f);
        addFeedbackCard.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(180)
                .start();

        animateCartButtonFeedback();

        // After 1800 ms the card fades out and drops 16 px, and is set to GONE only when that
        // animation ends.
        hideAddFeedbackRunnable = () -> {
            if (addFeedbackCard == null) {
                return;
            }
            addFeedbackCard.animate()
                    .alpha(0f)
                    .translationY(16f)
                    .setDuration(180)
                    .withEndAction(() -> {
                        if (addFeedbackCard != null) {
                            addFeedbackCard.setVisibility(View.GONE);
                        }
                    })
                    .start();
        };
        uiHandler.postDelayed(hideAddFeedbackRunnable, 1800);
    }

    private void animateCartButtonFeedback() {
        if (btViewCart == null) {
            return;
        }

        // Cancelling and resetting the scale first keeps quick repeated adds from stacking the
        // pulse; it grows to 105% in 120 ms and returns in 140 ms.
        btViewCart.animate().cancel();
        btViewCart.setScaleX(1.0f);
        btViewCart.setScaleY(1.0f);
        btViewCart.animate()
                .scaleX(1.05f)
                .scaleY(1.05f)
                .setDuration(120)
                .withEndAction(() -> {
                    if (btViewCart != null) {
                        btViewCart.animate()
                                .scaleX(1.0f)
                                .scaleY(1.0f)
                                .setDuration(140)
                                .start();
                    }
                })
                .start();
    }

    @Override
    public void onProductAdded(WSBarcodeInfo barcodeInfo, double quantity) {
        SelfOrderSession session = session();
        // Ignored when detached or when the session has no cart.
        if (session == null || session.cart == null) return;

        // A zero quantity means a single item
        if (quantity == 0.0) {
            quantity = 1.0;
        }
        // The item is in the cart from here on, whatever the recalculation answers.
        session.cart.addItem(barcodeInfo, quantity);
        session.cart.recalculate(activity, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                // Answers that arrive after the fragment is detached are ignored.
                if (!isAdded()) return;
                // Redraws the grid from the current State product list.
                adapter.updateData(State.Instance.products);
                refreshFooterTotal();
                refreshCartButton();
                refreshCancelButton();
            }

            @Override
            public void onError(String errorMessage) {
                if (!isAdded()) return;
                Toast.makeText(activity,
                        errorMessage == null ? getString(R.string.ErrorDefaultMessage) : errorMessage,
                        Toast.LENGTH_LONG).show();
                // The footer is refreshed on error too, because the item was already added before
                // the recalculation failed.
                refreshFooterTotal();
                refreshCartButton();
                refreshCancelButton();
            }
        });
    }

    private void loadProductsCategories() {
        // Both loads run side by side and both add buttons to the same container. The tile
        // categories go in at its top, so they come first whichever load finishes first.
        loadTileMenuCategories(null);
        loadProductFamiliesAndSubFamilies(null);
    }

    private void loadProductFamiliesAndSubFamilies(String searchValue) {
        // Families load first; only their success requests the subfamilies of each family.
        State.Instance.loadProductFamilies(getActivity(), searchValue, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                loadAllSubfamilies();
            }

            @Override
            public void onError(String err) {
                if (isAdded() && getContext() != null) {
                    Toast.makeText(getContext(), "Error loading product families: " + err, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void loadTileMenuCategories(String searchValue) {
        State.Instance.loadTileMenuCategories(getActivity(), searchValue, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                if (!isAdded()) return;
                loadTileMenuCategoriesButtons();
            }

            @Override
            public void onError(String err) {
                if (isAdded() && getContext() != null) {
                    Toast.makeText(getContext(), "Error loading categories: " + err, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Creates one button per tile category. Each click highlights it and loads the first 100
     * products of its "T" key, sorted by name.
     */
    private void loadTileMenuCategoriesButtons() {
        // Reset so that a missing first category leaves nothing for search clearing to click.
        firstCategoryButton = null;

        for (int i = 0; i < State.Instance.tileMenuCategories.size(); i++) {
            TileMenuCategories currentTileMenuCategory = State.Instance.tileMenuCategories.get(i);

            final Button btn = new Button(getActivity());
            btn.setText(currentTileMenuCategory.getName());
            btn.setAllCaps(false);
            btn.setTextSize(14f);
            btn.setMaxLines(1);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setTextColor(getResources().getColor(R.color.kiosk_text));
            btn.setBackgroundResource(R.drawable.kiosk_category_btn);

            LinearLayout.LayoutParams categoriesParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // An 8 dp bottom margin converted to pixels; at density 2 this is 16 px.
            categoriesParams.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            btn.setLayoutParams(categoriesParams);
            // Padding is given in raw pixels, not dp.
            btn.setPadding(16, 12, 16, 12);

            btn.setOnClickListener(v -> {
                if (isSearchActive() && etProductSearch != null) {
                    // Search is left here, so clearing the text does not also click the first category.
                    wasSearchActive = false;
                    etProductSearch.setText("");
                }
                unselectCategory();
                selectedCategoryButton = btn;
                btn.setSelected(true);
                selectedCategoryButton.setTextColor(Color.WHITE);

                loadProductsByGrouppingKey(100, 0, "T" + currentTileMenuCategory.getTileMenuCategoryId());
            });

            // Inserting at index i keeps the tile categories in order at the top, even if
            // subfamily buttons were added first.
            subfamiliesContainer.addView(btn, i);

            // The first tile category is selected right away, unless the user is already
            // searching, and is the target when search is cleared.
            if (i == 0) {
                // The key is set even when the click is skipped during search, so paging always
                // has a category key.
                grouppingKey = "T" + currentTileMenuCategory.getTileMenuCategoryId();
                firstCategoryButton = btn;

                if (!isSearchActive()) btn.performClick();
            }
        }
    }

    private void loadAllSubfamilies() {
        // Subfamilies are requested once per family. State holds one family's answer at a time
        // and calls its listener with it, so each success adds that family's subfamilies.
        for (int i = 0; i < State.Instance.productFamilies.size(); i++) {
            // Each family gets its own request and listener, so answers can come back in any
            // order.
            Integer productFamilyId = State.Instance.productFamilies.get(i).getProductFamilyId();
            State.Instance.loadProductSubfamilies(getActivity(),
                    productFamilyId,
                    null,
                    new OnRequestListener() {
                        @Override
                        public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                            if (!isAdded()) return;
                            loadSubfamilyButtons();
                        }

                        @Override
                        public void onError(String errorMessage) {
                            if (isAdded() && getContext() != null) {
                                Toast.makeText(getActivity(), "Error loading subfamilies: " + errorMessage, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
            );
        }
    }

    /**
     * Appends one button per subfamily currently in State.Instance.productSubfamilies to the end
     * of the container; it runs once for each family answer.
     */
    private void loadSubfamilyButtons() {
        for (int i = 0; i < State.Instance.productSubfamilies.size(); i++) {
            ProductSubfamily currentSubFamily = State.Instance.productSubfamilies.get(i);
            final Button btn = new Button(getActivity());
            btn.setText(currentSubFamily.getName());
            btn.setAllCaps(false);
            btn.setTextSize(14f);
            btn.setMaxLines(1);
            btn.setEllipsize(TextUtils.TruncateAt.END);
            btn.setTextColor(getResources().getColor(R.color.kiosk_text));
            btn.setBackgroundResource(R.drawable.kiosk_category_btn);

            LinearLayout.LayoutParams subfamiliesParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            subfamiliesParams.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
            btn.setLayoutParams(subfamiliesParams);

            btn.setPadding(16, 12, 16, 12);
            btn.setOnClickListener(v -> {
                if (isSearchActive() && etProductSearch != null) {
                    // Search is left here, so clearing the text does not also click the first category.
                    wasSearchActive = false;
                    etProductSearch.setText("");
                }

                unselectCategory();
                selectedCategoryButton = btn;
                btn.setSelected(true);
                selectedCategoryButton.setTextColor(Color.WHITE);

                // Subfamilies load a first page of 120 products, against 100 for tile categories.
                loadProductsByGrouppingKey(120, 0, "S" + currentSubFamily.getProductSubfamilyId());
            });

            subfamiliesContainer.addView(btn);
        }

    }

    private void unselectCategory() {
        if (selectedCategoryButton != null) {
            selectedCategoryButton.setSelected(false);
            // Restores the default text color that a selection replaced with white.
            selectedCategoryButton.setTextColor(getResources().getColor(R.color.kiosk_text));
        }
        // The reference is cleared even when nothing was selected.
        selectedCategoryButton = null;
    }

    private void loadProductsByGrouppingKey(Integer take, Integer skip, String grouppingKey) {
        // Stored for the scroll listener, which asks for further pages with this key.
        this.grouppingKey = grouppingKey;

        String order = "Name";
        ArrayList<Integer> stockBrands = new ArrayList<>();

        // Asks for take items after skip, sorted by name, with an empty stock-brand list; the
        // answer is read back from State.Instance.products.
        State.Instance.loadProductsView(
                getActivity(),
                take,
                skip,
                null,
                null,
                grouppingKey,
                order,
                null,
                "Name",
                stockBrands,
                new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                        // Cleared before the search check, so paging can ask again whether or not
                        // the answer is shown.
                        isPageLoading = false;
                        // A category answer that arrives after search started is dropped, so it
                        // cannot replace the search results.
                        if (isSearchActive()) {
                            return;
                        }
                        adapter.updateData(State.Instance.products);
                    }

                    @Override
                    public void onError(String err) {
                        isPageLoading = false;
                        if (isAdded() && getContext() != null) {
                            Toast.makeText(getActivity(), "Error loading products: " + err, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    private void loadGlobalSearchResults(String query) {
        // Checked again because this runs after the debounce delay, when the fragment or the text
        // may have changed.
        if (activity == null || adapter == null || query == null || query.trim().length() < SEARCH_MIN_CHARS) {
            return;
        }

        ArrayList<Integer> stockBrands = new ArrayList<>();
        // One request across all groups, with the trimmed query, skip 0 and up to 200 results
        // sorted by name.
        State.Instance.loadProductsViewSelfOrderAllGroups(
                activity,
                GLOBAL_SEARCH_PAGE_SIZE,
                0,
                "Name",
                query.trim(),
                "Name",
                stockBrands,
                new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                        if (!isAdded()) return;
                        String latestQuery = currentSearchQuery == null ? "" : currentSearchQuery.trim();
                        // The comparison ignores case: an answer for "cof" is dropped once the
                        // field holds "coff".
                        if (!query.trim().equalsIgnoreCase(latestQuery)) {
                            return; // stale response, ignore
                        }
                        adapter.updateData(State.Instance.products);
                    }

                    @Override
                    public void onError(String error) {
                        // Search errors are ignored.
                    }
                }
        );
    }

}
