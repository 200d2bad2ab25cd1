/*
 * Shows the kitchen's open orders as cards, one per occupied dining table, rebuilt from the server
 * every five seconds while the fragment is visible. Each refresh loads the store if needed, then
 * the occupied tables. It parses each table's cart JSON, then either deletes a self-order table
 * that has been ready long enough or inflates a card for it. Tapping a card moves its kitchen
 * status, kept in the table's Notes, from new to preparing to ready, and saves it, which triggers
 * a reload. A separate one-second tick redraws the elapsed-time label of every card through the
 * bindings collected during the last rebuild.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.dataModels.ShoppingCart;
import com.example.bbc.dataModels.ShoppingCartItem;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.SelfOrderKitchenStatus;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;
import com.google.gson.GsonBuilder;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KitchenFragment extends Fragment {

    /**
     * Pairs a card's time label with its order start in epoch millis, so the one-second tick can
     * redraw the elapsed time without parsing the table again.
     */
    private static final class TimeBinding {
        final TextView timeView;
        final long startAtMillis;

        TimeBinding(TextView timeView, long startAtMillis) {
            this.timeView = timeView;
            this.startAtMillis = startAtMillis;
        }
    }

    Activity activity;
    private LinearLayout containerTables;
    /**
     * Drives the five-second reload; created without a looper argument, it posts to the looper of
     * the thread that constructs the fragment.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable;
    List<DiningTable> diningTables;
    private static final int REFRESH_INTERVAL = 5000; // 5 seconds
    private static final long READY_AUTO_DELETE_MS = TimeUnit.SECONDS.toMillis(30);
    /**
     * Ids of tables whose delete request is still waiting for an answer, so later refreshes do not
     * send a second delete for the same table.
     */
    private final Set<Integer> deletingTableIds = new HashSet<>();
    /**
     * When a ready self-order table has no ready time in its Notes, the moment it was first seen
     * ready is kept here per table id, so the 30-second countdown does not restart on every
     * refresh.
     */
    private final Map<Integer, Long> readyFirstSeenAtByTableId = new HashMap<>();

    private final Handler timeTickHandler = new Handler(Looper.getMainLooper());
    private Runnable timeTickRunnable;
    /**
     * Filled while cards are bound and cleared at the start of each rebuild, so it holds only
     * labels that are on screen; a duplicate table id keeps the later label.
     */
    private final Map<Integer, TimeBinding> timeBindingsByTableId = new HashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kitchen, container, false);

        containerTables = view.findViewById(R.id.containerTables);

        activity = getActivity();
        if (activity != null) {
            activity.setTitle("Kitchen");
        }

        setupAutoRefresh();
        return view;
    }

    private void setupAutoRefresh() {
        // Reposts itself after each call, so the loop continues until a lifecycle method removes
        // it; the five seconds count from when loadTables returns, not from when the server
        // answers.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadTables();
                handler.postDelayed(this, REFRESH_INTERVAL);
            }
        };
        handler.post(refreshRunnable);
    }

    private void loadTables() {

        if (activity == null) {
            return;
        }

        // Without a store there is no StoreId to ask for tables, so the store is loaded first and
        // this method runs again on success; on error nothing is retried until the next
        // five-second run.
        if (State.Instance.store == null) {
            State.Instance.loadStore(activity, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object returnObject, State.RequestType requestType) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> loadTables());
                }

                @Override
                public void onError(String errorMessage) {
                }
            });
            return;
        }

        // The success callback reads the refreshed tables from
        // State.Instance.occupiedDiningTables, not from returnObject.
        State.Instance.loadOccupiedDiningTables(activity, State.Instance.store.StoreId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object returnObject, State.RequestType requestType) {
                // A response that arrives after the fragment has left its activity is dropped
                // before any view is touched.
                if (getActivity() == null) {
                    return;
                }
                // Every card and time binding is dropped before the rebuild, so a table that is no
                // longer occupied disappears and the tick stops updating its label.
                containerTables.removeAllViews();
                timeBindingsByTableId.clear();
                for (DiningTable table : State.Instance.occupiedDiningTables) {
                    // A missing or blank cart JSON gives an empty cart, so addTableCard can always
                    // iterate cartItems.
                    if (table.ProductsJson == null || table.ProductsJson.trim().isEmpty()) {
                        table.ShoppingCart = new ShoppingCart();
                    } else {
                        // Handle JSON parsing for ShoppingCart
                        table.ShoppingCart = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").create().fromJson(table.ProductsJson, ShoppingCart.class);
                    }
                    Log.i("DEBUG", "Masa adaugata:" + table.DiningTableId);

                    // A table picked for deletion gets no card in this pass; if its delete fails,
                    // it is picked again on the next refresh and a new request is sent.
                    if (shouldAutoDeleteReadySelfOrderTable(table)) {
                        tryDeleteDiningTable(table);
                        continue;
                    }

                    addTableCard(table);
                }

                // Starts the one-second tick after the first successful load; later calls do
                // nothing while it is running.
                ensureTimeTicking();
            }

            @Override
            public void onError(String errorMessage) {
                handleLoadError(errorMessage);
            }
        });
    }

    private void addTableCard(DiningTable table) {

        // The container is passed only so the inflated root gets layout params; the card is added
        // at the end, once its height is fixed.
        View cardView = LayoutInflater.from(getActivity()).inflate(R.layout.custom_cell_kitchen_order, containerTables, false);

        float screenDensity = getResources().getDisplayMetrics().density;
        int cardWidthDp = 250;
        // Converts 250 dp to pixels with rounding; for example, 250 × 2.0 + 0.5 gives 500 px on a
        // density-2 screen.
        int cardWidthPx = (int) (cardWidthDp * screenDensity + 0.5f);
        LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(
                cardWidthPx,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        int horizontalMarginPx = 8;
        int verticalMarginPx = 8;
        topLayoutParams.setMargins(horizontalMarginPx, verticalMarginPx, horizontalMarginPx, verticalMarginPx);
        cardView.setLayoutParams(topLayoutParams);

        TextView tvTableName = cardView.findViewById(R.id.tvTableName);
        TextView tvOrderStatus = cardView.findViewById(R.id.tvOrderStatus);
        TextView tvOrderTime = cardView.findViewById(R.id.tvOrderTime);
        ImageView ivClock = cardView.findViewById(R.id.ivClock);
        TextView tvOrderType = cardView.findViewById(R.id.tvOrderType);
        ImageView ivOrderType = cardView.findViewById(R.id.ivOrderType);
        ScrollView cardScrollView = cardView.findViewById(R.id.cardScrollView);
        View cardRootContent = cardView.findViewById(R.id.cardRootContent);
        View headerContainer = cardView.findViewById(R.id.headerContainer);
        LinearLayout productsContainer = cardView.findViewById(R.id.productsContainer);
        View orderTypeContainer = cardView.findViewById(R.id.orderTypeContainer);

        tvTableName.setText(table.Name);

        bindStatusHeader(table, headerContainer, tvOrderStatus, tvOrderTime, ivClock);

        bindOrderTypeLabel(tvOrderType, ivOrderType, orderTypeContainer, table);

        bindKitchenCardAction(table, cardView, cardScrollView, cardRootContent, headerContainer, productsContainer);

        productsContainer.removeAllViews();

        // Each item adds a name line and a notes view; the notes view is added even when the item
        // has no notes, and then stays empty.
        for (ShoppingCartItem item : table.ShoppingCart.cartItems) {
            TextView tvItem = new TextView(getActivity());
            TextView tvNotes = new TextView(getActivity());

            // The quantity is cut to an int for display, so a quantity of 1.5 shows as 1.
            String productLine = item.quantity.intValue() + " x " + item.barcodeInfo.Name;
            tvItem.setText(productLine);
            tvItem.setTextSize(16);
            tvItem.setTextColor(Color.BLACK);
            tvItem.setPadding(6, 0, 0, 0); // Padding left, top, right, bottom

            if (item.Notes != null && !item.Notes.isEmpty()) {
                String notesText = "    + " + item.Notes;
                tvNotes.setText(notesText);
                tvNotes.setTextSize(14);
                tvNotes.setTextColor(ContextCompat.getColor(getActivity(), R.color.lightBlue));
                tvNotes.setPadding(12, 0, 0, 0);
            }

            productsContainer.addView(tvItem);
            productsContainer.addView(tvNotes);

            // A divider follows every item except one that is the same object as the last item in
            // the list.
            if (item != table.ShoppingCart.cartItems.get(table.ShoppingCart.cartItems.size() - 1)) {
                View line = new View(getActivity());
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        (int) (1 * screenDensity + 0.5f)
                );

                lineParams.topMargin = (int) (12 * screenDensity + 0.5f);
                lineParams.bottomMargin = (int) (12 * screenDensity + 0.5f);
                line.setLayoutParams(lineParams);
                line.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.kiosk_stroke));

                productsContainer.addView(line);
            }
        }

        // Measures the card at its exact width with unbounded height, so getMeasuredHeight reports
        // the height the content asks for, which calculateCardHeightPx then clamps.
        cardView.measure(
                View.MeasureSpec.makeMeasureSpec(cardWidthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        topLayoutParams.height = calculateCardHeightPx(cardView, screenDensity);
        // The params object is set again after its height changes, so the view picks up the new
        // height.
        cardView.setLayoutParams(topLayoutParams);

        containerTables.addView(cardView);
    }

    /**
     * Clamps the card height between 360 dp and the screen height less 40 dp. At density 2 on a
     * 1200 px screen the bounds are 720 and 1120 px, so a card measuring 500 px becomes 720 and
     * one measuring 1500 becomes 1120. If the screen is so short that the maximum falls below the
     * minimum, the maximum wins because it is applied last.
     */
    private int calculateCardHeightPx(View cardView, float screenDensity) {
        int screenHeightPx = getResources().getDisplayMetrics().heightPixels;

        int minHeightDp = 360;
        int minHeightPx = (int) (minHeightDp * screenDensity + 0.5f);
        int paddingVerticalDp = 40;
        int paddingVerticalPx = (int) (paddingVerticalDp * screenDensity + 0.5f);
        int maxHeightPx = (screenHeightPx) - paddingVerticalPx;

        int measuredHeightPx = cardView == null ? minHeightPx : cardView.getMeasuredHeight();
        int boundedMinHeightPx = Math.max(minHeightPx, measuredHeightPx);
        return Math.min(maxHeightPx, boundedMinHeightPx);
    }

    /**
     * Header colour and label both come from the status parsed out of Notes: orange for new, dark
     * green for preparing and dark blue for ready.
     */
    private void bindStatusHeader(DiningTable table, View headerContainer, TextView tvOrderStatus, TextView tvOrderTime, ImageView ivClock) {
        if (headerContainer != null) {
            headerContainer.setBackgroundColor(ContextCompat.getColor(getActivity(), getHeaderColorRes(getKitchenStatus(table))));
        }
        if (tvOrderStatus != null) {
            tvOrderStatus.setText(getKitchenStatusLabel(table));
        }
        if (tvOrderTime != null) {
            bindOrderElapsedTime(table, tvOrderTime);
        }

        if (ivClock != null) {
            ivClock.setImageResource(R.drawable.ic_kitchen_clock);
        }
    }

    /**
     * A table without a parseable start time gets an empty label and no time binding, so the tick
     * never updates it.
     */
    private void bindOrderElapsedTime(DiningTable table, TextView tvOrderTime) {
        if (tvOrderTime == null) {
            return;
        }

        long startAtMillis = parseOrderStartMillis(table);
        if (startAtMillis <= 0) {
            tvOrderTime.setText("");
            return;
        }

        timeBindingsByTableId.put(table.DiningTableId, new TimeBinding(tvOrderTime, startAtMillis));
        tvOrderTime.setText(formatElapsedMmSs(startAtMillis, System.currentTimeMillis()));
    }

    /**
     * Expects an ISO local date-time without a zone and reads it in the device's default zone;
     * null, blank or unparseable input returns -1, which callers treat as no start time.
     */
    private long parseOrderStartMillis(DiningTable table) {
        if (table == null || table.OrderStartTime == null) {
            return -1;
        }

        String raw = table.OrderStartTime.trim();
        if (raw.isEmpty()) {
            return -1;
        }

        try {
            LocalDateTime ldt = LocalDateTime.parse(raw);
            return ldt.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception ignored) {
            return -1;
        }
    }

    /**
     * Formats the elapsed time as zero-padded minutes and seconds; a start 125,500 ms ago gives
     * 125 s, shown as "02:05". Minutes never roll into hours, so 90 minutes shows "90:00", and a
     * start in the future clamps to "00:00".
     */
    private String formatElapsedMmSs(long startAtMillis, long nowMillis) {
        long elapsedMs = Math.max(0, nowMillis - startAtMillis);
        long totalSeconds = elapsedMs / 1000;
        long minutes = totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The null check is the only guard against a second tick loop; onPause and onDestroyView clear
     * the field, so the next successful load starts a fresh one.
     */
    private void ensureTimeTicking() {
        if (timeTickRunnable != null) {
            return;
        }

        timeTickRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    long now = System.currentTimeMillis();
                    for (TimeBinding binding : timeBindingsByTableId.values()) {
                        if (binding == null || binding.timeView == null) {
                            continue;
                        }
                        binding.timeView.setText(formatElapsedMmSs(binding.startAtMillis, now));
                    }
                } finally {
                    // Reposting in finally keeps the tick alive even if updating a label throws.
                    timeTickHandler.postDelayed(this, 1000);
                }
            }
        };

        timeTickHandler.post(timeTickRunnable);
    }

    /**
     * Hides the whole order-type row when there is no label, and hides only the icon when the type
     * has a label but no known icon.
     */
    private void bindOrderTypeLabel(TextView tvOrderType, ImageView ivOrderType, View orderTypeContainer, DiningTable table) {
        if (tvOrderType == null || orderTypeContainer == null) {
            return;
        }

        String label = getOrderTypeLabel(table);
        if (label == null) {
            tvOrderType.setText("");
            orderTypeContainer.setVisibility(View.GONE);
            return;
        }
        tvOrderType.setText(label);
        orderTypeContainer.setVisibility(View.VISIBLE);

        int iconRes = getOrderTypeIconRes(table);
        if (ivOrderType != null) {
            if (iconRes != 0) {
                ivOrderType.setImageResource(iconRes);
                ivOrderType.setVisibility(View.VISIBLE);
            } else {
                ivOrderType.setImageDrawable(null);
                ivOrderType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * "EIN" and "IN" both map to the eat-in string and "OUT" to takeout, ignoring case and
     * surrounding spaces; any other non-blank value is shown as it stands, and blank or null gives
     * null.
     */
    private String getOrderTypeLabel(DiningTable table) {
        if (table == null || table.OrderType == null) {
            return null;
        }

        String raw = table.OrderType.trim();
        if ("EIN".equalsIgnoreCase(raw)) {
            return getString(R.string.KitchenOrderTypeEatIn);
        }
        if ("IN".equalsIgnoreCase(raw)) {
            return getString(R.string.KitchenOrderTypeEatIn);
        }
        if ("OUT".equalsIgnoreCase(raw)) {
            return getString(R.string.KitchenOrderTypeTakeout);
        }
        return raw.isEmpty() ? null : raw;
    }

    /**
     * Returns 0 for no icon, which bindOrderTypeLabel uses to hide the image.
     */
    private int getOrderTypeIconRes(DiningTable table) {
        if (table == null || table.OrderType == null) {
            return 0;
        }

        String raw = table.OrderType.trim();
        if ("OUT".equalsIgnoreCase(raw)) {
            return R.drawable.ic_kiosk_takeout;
        }
        if ("EIN".equalsIgnoreCase(raw) || "IN".equalsIgnoreCase(raw)) {
            return R.drawable.ic_kiosk_dine_in;
        }
        return 0;
    }

    /**
     * Uses the same rounding as the inline conversions in addTableCard.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The same listener goes on the card and on each inner view, so a tap anywhere on the card,
     * including inside the scroll view, advances the status. Ready cards have every listener
     * removed and are made non-clickable, so ready is the last state a tap can reach.
     */
    private void bindKitchenCardAction(DiningTable table, View cardView, ScrollView cardScrollView, View cardRootContent, View headerContainer, View productsContainer) {
        if (cardView == null) {
            return;
        }

        boolean isReady = getKitchenStatus(table) == SelfOrderKitchenStatus.Status.READY;
        if (isReady) {
            setKitchenAdvanceClickTarget(cardView, null);
            setKitchenAdvanceClickTarget(cardScrollView, null);
            setKitchenAdvanceClickTarget(cardRootContent, null);
            setKitchenAdvanceClickTarget(headerContainer, null);
            setKitchenAdvanceClickTarget(productsContainer, null);
            return;
        }

        View.OnClickListener listener = v -> advanceKitchenStatus(table, cardView);

        setKitchenAdvanceClickTarget(cardView, listener);
        setKitchenAdvanceClickTarget(cardScrollView, listener);
        setKitchenAdvanceClickTarget(cardRootContent, listener);
        setKitchenAdvanceClickTarget(headerContainer, listener);
        setKitchenAdvanceClickTarget(productsContainer, listener);
    }

    /**
     * Clickable and focusable follow whether a listener is given, so passing null both removes the
     * handler and stops the view from reacting.
     */
    private void setKitchenAdvanceClickTarget(View target, View.OnClickListener listener) {
        if (target == null) {
            return;
        }

        target.setClickable(listener != null);
        target.setFocusable(listener != null);
        target.setOnClickListener(listener);
    }

    /**
     * The card is disabled before the request, and a tap on any of its views while it is disabled
     * is ignored, to stop double taps; success reloads every card, while error puts the table's
     * notes back, re-enables this card and shows an alert.
     */
    private void advanceKitchenStatus(DiningTable table, View cardView) {
        if (!cardView.isEnabled()) {
            return;
        }
        cardView.setEnabled(false);
        cardView.setAlpha(0.9f);

        String notesBefore = table == null ? null : table.Notes;
        // New becomes preparing, and preparing becomes ready stamped with the current time, each
        // keeping the parsed payload; any other status leaves Notes unchanged, but the table is
        // still sent for update.
        SelfOrderKitchenStatus.ParsedStatus parsed = SelfOrderKitchenStatus.parse(table == null ? null : table.Notes);
        if (table != null) {
            if (parsed.status == SelfOrderKitchenStatus.Status.NEW) {
                table.Notes = SelfOrderKitchenStatus.buildPreparingNotes(parsed.payload);
            } else {
                if (parsed.status == SelfOrderKitchenStatus.Status.PREPARING) {
                    table.Notes = SelfOrderKitchenStatus.buildReadyNotes(parsed.payload, System.currentTimeMillis());
                }
            }
        }

        State.Instance.updateDiningTable(activity, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object returnObject, State.RequestType requestType) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> loadTables());
            }

            @Override
            public void onError(String errorMessage) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(() -> {
                    table.Notes = notesBefore;
                    cardView.setEnabled(true);
                    cardView.setAlpha(1f);
                    Util.showSimpleAlert(activity, "Error", errorMessage == null
                            ? getString(R.string.GeneralError)
                            : errorMessage);
                });
            }
        });
    }

    private boolean isTableReady(DiningTable table) {
        return getKitchenStatus(table) == SelfOrderKitchenStatus.Status.READY;
    }

    /**
     * The status lives in the table's Notes string and is parsed again on every query; a null
     * table or null notes are passed straight to the parser.
     */
    private SelfOrderKitchenStatus.Status getKitchenStatus(DiningTable table) {
        return SelfOrderKitchenStatus.parse(table == null ? null : table.Notes).status;
    }

    private String getKitchenStatusLabel(DiningTable table) {
        SelfOrderKitchenStatus.Status status = getKitchenStatus(table);
        if (status == SelfOrderKitchenStatus.Status.PREPARING) {
            return getString(R.string.GeneralPreparing);
        }
        if (status == SelfOrderKitchenStatus.Status.READY) {
            return getString(R.string.GeneralReady);
        }
        // Any status other than preparing or ready is labelled new.
        return getString(R.string.GeneralNew);
    }

    private int getHeaderColorRes(SelfOrderKitchenStatus.Status status) {
        if (status == SelfOrderKitchenStatus.Status.PREPARING) {
            return R.color.darkGreen;
        }
        if (status == SelfOrderKitchenStatus.Status.READY) {
            return R.color.darkBlue;
        }
        return R.color.kiosk_orange;
    }

    /**
     * Reads the ready time that buildReadyNotes stamps into Notes; the auto-delete check treats
     * zero or below as absent.
     */
    private long getReadyAtMillis(DiningTable table) {
        return SelfOrderKitchenStatus.parse(table == null ? null : table.Notes).readyAtMillis;
    }

    /**
     * Returns true once a ready self-order table has been ready for at least 30 seconds. The clock
     * starts at the ready time in Notes or, failing that, at the first refresh that saw the table
     * ready; if it is first seen at t=0, refreshes return false until the first one at 30 s or
     * later. A table that is not ready, or not a self-order table, loses its first-seen time, so
     * becoming ready again starts a new count.
     */
    private boolean shouldAutoDeleteReadySelfOrderTable(DiningTable table) {
        if (!isTableReady(table)) {
            if (table != null) {
                readyFirstSeenAtByTableId.remove(table.DiningTableId);
            }
            return false;
        }

        // Only delete self-order tables (negative DiningTableLocationId)
        if (table.DiningTableLocationId >= 0) {
            readyFirstSeenAtByTableId.remove(table.DiningTableId);
            return false;
        }

        long readyAt = getReadyAtMillis(table);
        if (readyAt <= 0) {
            readyAt = System.currentTimeMillis();
            Long firstSeenAt = readyFirstSeenAtByTableId.get(table.DiningTableId);
            if (firstSeenAt == null) {
                readyFirstSeenAtByTableId.put(table.DiningTableId, readyAt);
            } else {
                readyAt = firstSeenAt;
            }
        }

        return System.currentTimeMillis() - readyAt >= READY_AUTO_DELETE_MS;
    }

    private void tryDeleteDiningTable(DiningTable table) {
        // Ids of zero or below are never sent for deletion. The id is marked before the request
        // and unmarked in both callbacks, so a failed delete can be retried on a later refresh.
        if (table == null || table.DiningTableId <= 0) {
            return;
        }

        if (deletingTableIds.contains(table.DiningTableId)) {
            return;
        }

        deletingTableIds.add(table.DiningTableId);
        State.Instance.deleteDiningTable(activity, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object returnObject, State.RequestType requestType) {
                deletingTableIds.remove(table.DiningTableId);
                // Reloads right after a delete instead of waiting for the next five-second run.
                loadTables();
            }

            @Override
            public void onError(String errorMessage) {
                deletingTableIds.remove(table.DiningTableId);
            }
        }, false);
    }

    /** Restarts the refresh after a pause; the pending run from onCreateView is replaced, not doubled. */
    @Override
    public void onResume() {
        super.onResume();
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshRunnable); // STOP auto-refresh
        // Clearing the field lets ensureTimeTicking start a new tick after resume; removing the
        // callbacks alone would leave it believing one is still running.
        if (timeTickRunnable != null) {
            timeTickHandler.removeCallbacks(timeTickRunnable);
            timeTickRunnable = null;
        }
    }

    @Override
    public void onDestroyView() {
        // Both loops are anonymous runnables that reference this fragment and its views, so they
        // are stopped before the view hierarchy is torn down.
        handler.removeCallbacks(refreshRunnable);
        if (timeTickRunnable != null) {
            timeTickHandler.removeCallbacks(timeTickRunnable);
            timeTickRunnable = null;
        }
        super.onDestroyView();
    }

    private void handleLoadError(String errorMessage) {
        Log.e("LoadDiningTables", "Error: " + errorMessage);
    }

    /**
     * Always reports true.
     */
    public boolean onBackPressed() {
        return true;
    }

    public void handleIntent(Intent intent) {
    }

}
