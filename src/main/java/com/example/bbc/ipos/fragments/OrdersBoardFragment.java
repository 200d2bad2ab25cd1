/*
 * Shows a kitchen board of occupied dining tables in two three-column grids, one for orders still
 * preparing and one for orders that are ready. A handler loop asks the shared State singleton for
 * occupied tables every ten seconds. It keeps only tables with a negative location id and sorts
 * them by the kitchen status parsed from each table's notes. Ready tables that have stayed ready
 * for thirty seconds are deleted instead of shown. onCreateView must run first, because it builds
 * the adapters the loop fills; onResume, onPause and onDestroyView restart and stop the loop.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.adapters.DiningTablesAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.selforder.SelfOrderKitchenStatus;
import com.example.bbc.modules.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class OrdersBoardFragment extends Fragment {

    /**
     * Counted from the moment loadTables starts its request, since the runnable posts itself again
     * right after calling it, not after the response arrives.
     */
    private static final int REFRESH_INTERVAL_MS = 10_000;
    /**
     * Thirty seconds in milliseconds. The check only runs on a refresh, so a table can stay on the
     * board up to about one refresh interval longer.
     */
    private static final long READY_AUTO_DELETE_MS = TimeUnit.SECONDS.toMillis(30);
    private Activity activity;
    /**
     * A Handler built without a Looper uses the constructing thread's looper, so the refresh
     * runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable refreshRunnable;

    private RecyclerView rvOpen;
    private RecyclerView rvReady;
    private TablesAdapter openAdapter;
    private TablesAdapter readyAdapter;
    /**
     * Ids whose delete request is still outstanding, so later refreshes do not send a second
     * delete for the same table.
     */
    private final Set<Integer> deletingTableIds = new HashSet<>();
    /**
     * Time a table was first seen ready without a recorded ready time; the entry is dropped once
     * that table is seen not ready.
     */
    private final Map<Integer, Long> readyFirstSeenAtByTableId = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_orders_board, container, false);
        activity = getActivity();
        if (activity != null) {
            activity.setTitle(getString(R.string.GeneralKitchen));
        }

        rvOpen = view.findViewById(R.id.rvOpenOrders);
        rvReady = view.findViewById(R.id.rvReadyOrders);

        // The flag only selects the card colour in onBindViewHolder.
        openAdapter = new TablesAdapter(false);
        readyAdapter = new TablesAdapter(true);

        rvOpen.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvReady.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvOpen.setAdapter(openAdapter);
        rvReady.setAdapter(readyAdapter);

        // onResume removes and re-posts the same runnable, so only one copy of the loop is ever
        // queued.
        setupAutoRefresh();
        return view;
    }

    private void setupAutoRefresh() {
        // Rescheduling itself after each load forms the loop; removeCallbacks on the handler
        // breaks it.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                loadTables();
                handler.postDelayed(this, REFRESH_INTERVAL_MS);
            }
        };
        handler.post(refreshRunnable);
    }

    private void loadTables() {
        // Returning here does not stop the loop; the next tick simply tries again.
        if (activity == null || State.Instance.store == null) {
            return;
        }
        State.Instance.loadOccupiedDiningTables(activity, State.Instance.store.StoreId, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object data, State.RequestType requestType) {
                // The response can arrive after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                // Both lists are rebuilt from the full State.Instance.occupiedDiningTables on
                // every response, not from the data argument.
                getActivity().runOnUiThread(() -> {
                    List<DiningTable> open = new ArrayList<>();
                    List<DiningTable> ready = new ArrayList<>();
                    for (DiningTable table : State.Instance.occupiedDiningTables) {
                        if (table == null) {
                            continue;
                        }
                        if (table.DiningTableLocationId >= 0) {
                            continue;
                        }
                        // Checked before the status split, so an expired ready table never reaches
                        // the ready column; a successful delete triggers another load.
                        if (shouldAutoDeleteReadySelfOrderTable(table)) {
                            tryDeleteDiningTable(table);
                            continue;
                        }
                        // A status that is neither READY nor PREPARING puts the table in neither
                        // column.
                        if (isTableReady(table)) {
                            ready.add(table);
                        } else if (isTablePreparing(table)) {
                            open.add(table);
                        }
                    }
                    openAdapter.setTables(open);
                    readyAdapter.setTables(ready);
                });
            }

            // Errors are ignored, so both grids keep their last lists until a later refresh
            // succeeds.
            @Override
            public void onError(String errorMessage) {
            }
        });
    }

    private boolean isTableReady(DiningTable table) {
        return getKitchenStatus(table) == SelfOrderKitchenStatus.Status.READY;
    }

    private boolean isTablePreparing(DiningTable table) {
        return getKitchenStatus(table) == SelfOrderKitchenStatus.Status.PREPARING;
    }

    private long getReadyAtMillis(DiningTable table) {
        return SelfOrderKitchenStatus.parse(table == null ? null : table.Notes).readyAtMillis;
    }

    /**
     * Also clears the first-seen entry of any table that is not ready. Example: ready time 100000
     * in the notes with now at 125000 gives 25000 and false; at now 131000 it gives 31000 and
     * true.
     */
    private boolean shouldAutoDeleteReadySelfOrderTable(DiningTable table) {
        if (!isTableReady(table)) {
            if (table != null) {
                readyFirstSeenAtByTableId.remove(table.DiningTableId);
            }
            return false;
        }

        long readyAt = getReadyAtMillis(table);
        // Without a recorded ready time, count from when the table was first seen as ready
        if (readyAt <= 0) {
            // On the first sighting the time stored is now, so the difference is 0 and the result
            // is false; later calls measure from that stored time.
            readyAt = System.currentTimeMillis();
            Long firstSeenAt = readyFirstSeenAtByTableId.get(table.DiningTableId);
            if (firstSeenAt == null) {
                readyFirstSeenAtByTableId.put(table.DiningTableId, readyAt);
            } else {
                readyAt = firstSeenAt;
            }
        }
        return (System.currentTimeMillis() - readyAt) >= READY_AUTO_DELETE_MS;
    }

    /**
     * Ids of zero or below are never sent for deletion.
     */
    private void tryDeleteDiningTable(DiningTable table) {
        if (activity == null || table == null || table.DiningTableId <= 0) {
            return;
        }
        if (deletingTableIds.contains(table.DiningTableId)) {
            return;
        }

        deletingTableIds.add(table.DiningTableId);
        // Both callbacks release the id. After an error, the next refresh retries if the table is
        // still expired.
        State.Instance.deleteDiningTable(activity, table, new OnRequestListener() {
            @Override
            public void onSuccessfulResponse(Object data, State.RequestType requestType) {
                deletingTableIds.remove(table.DiningTableId);
                loadTables();
            }

            @Override
            public void onError(String errorMessage) {
                deletingTableIds.remove(table.DiningTableId);
            }
        }, false);
    }

    /**
     * The notes are parsed again on each call, so a table can be parsed several times per refresh.
     */
    private SelfOrderKitchenStatus.Status getKitchenStatus(DiningTable table) {
        return SelfOrderKitchenStatus.parse(table == null ? null : table.Notes).status;
    }

    private void bindOrderTypeLabel(TextView badge, DiningTable table) {
        if (badge == null) {
            return;
        }
        // A null label hides the badge and clears its text.
        String label = getOrderTypeLabel(table);
        if (label == null) {
            badge.setText("");
            badge.setVisibility(View.GONE);
            return;
        }
        badge.setText(label);
        badge.setVisibility(View.VISIBLE);
    }

    /**
     * Trims the value and compares case-insensitively. For example, " out " gives the takeout
     * string, "Ein" gives eat-in, "Delivery" is returned as is, and blank or null gives null.
     */
    private String getOrderTypeLabel(DiningTable table) {
        if (table == null || table.OrderType == null) {
            return null;
        }
        String orderType = table.OrderType.trim();
        if ("EIN".equalsIgnoreCase(orderType)) {
            return getString(R.string.SelfOrderEatIn);
        }
        if ("IN".equalsIgnoreCase(orderType)) {
            return getString(R.string.SelfOrderEatIn);
        }
        if ("OUT".equalsIgnoreCase(orderType)) {
            return getString(R.string.SelfOrderTakeout);
        }
        return orderType.isEmpty() ? null : orderType;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first means a resume that follows onCreateView does not leave two runnables
        // queued.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh loop while paused; onResume starts it again.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onDestroyView() {
        // Stops further requests and grid updates once the view is torn down.
        handler.removeCallbacks(refreshRunnable);
        super.onDestroyView();
    }

    private class TablesAdapter extends RecyclerView.Adapter<TablesAdapter.ViewHolder> {

        private final List<DiningTable> tables = new ArrayList<>();
        private final boolean isReadyColumn;

        TablesAdapter(boolean isReadyColumn) {
            this.isReadyColumn = isReadyColumn;
            // Stable ids from DiningTableId let RecyclerView match cells across
            // notifyDataSetChanged.
            setHasStableIds(true);
        }

        /**
         * Copies the entries into its own list; passing null empties the grid.
         */
        void setTables(List<DiningTable> newTables) {
            tables.clear();
            if (newTables != null) {
                tables.addAll(newTables);
            }
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            DiningTable table = tables.get(position);
            // A null entry has no stable id.
            return table == null ? RecyclerView.NO_ID : table.DiningTableId;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_cell_orders_board_table, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            DiningTable table = tables.get(position);
            holder.tvTableName.setText(table == null ? "" : table.Name);
            // The order-type badge is always hidden and cleared here, including on recycled cells.
            if (holder.tvOrderType != null) {
                holder.tvOrderType.setVisibility(View.GONE);
                holder.tvOrderType.setText("");
            }
            // Tables without a start time show an empty time instead of the elapsed time from
            // DiningTablesAdapter.
            if (table == null || table.OrderStartTime == null || table.OrderStartTime.isEmpty()) {
                holder.tvOrderTime.setText("");
            } else {
                holder.tvOrderTime.setText(DiningTablesAdapter.getTimeSinceOrder(table));
            }
            // Ready cards use interColor and open cards use nearColor.
            int colorRes = isReadyColumn ? R.color.interColor : R.color.nearColor;
            holder.cardView.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), colorRes));
        }

        @Override
        public int getItemCount() {
            return tables.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTableName;
            final TextView tvOrderType;
            final TextView tvOrderTime;
            final CardView cardView;

            ViewHolder(@NonNull View itemView) {
                super(itemView);
                // The cell layout's root must be a CardView, or this cast throws.
                cardView = (CardView) itemView;
                tvTableName = itemView.findViewById(R.id.tvTableName);
                tvOrderType = itemView.findViewById(R.id.tvOrderType);
                tvOrderTime = itemView.findViewById(R.id.tvOrderTime);
            }
        }
    }
}
