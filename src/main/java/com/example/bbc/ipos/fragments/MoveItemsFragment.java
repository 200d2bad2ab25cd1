/*
 * Shows a dialog without a title that lists every table in State.Instance.diningTables as
 * "location - name". A tap reports the chosen table's id to a listener and closes the dialog. The
 * window is sized in onStart to a share of the screen that depends on orientation.
 */
package com.example.bbc.ipos.fragments;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bbc.adapters.ShoppingCartAdapter;
import com.example.bbc.dataModels.DiningTable;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

import java.util.ArrayList;
import java.util.List;

public class MoveItemsFragment extends DialogFragment {
    public ShoppingCartAdapter adapter;
    private ListView lvDiningTables;
    public View view;
    /**
     * Read only when a row is tapped, so it can be set any time before that; if it is absent, a
     * tap just closes the dialog.
     */
    private OnTableSelectedListener listener;

    public interface OnTableSelectedListener {
        void onTableSelected(int diningTableId);
    }

    public void setOnTableSelectedListener(OnTableSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_move_items, container, false);

        lvDiningTables = view.findViewById(R.id.lvDiningTables);

        // Prepare display list: Location - Table
        List<String> displayList = new ArrayList<>();
        // Rows are built in the order of State.Instance.diningTables, so a row's position is also
        // the table's index there; the list is read once and is not refreshed while the dialog is
        // open.
        for (DiningTable dt : State.Instance.diningTables) {
            displayList.add(ShoppingCartFragment.getDiningTableLocationNameById(dt.DiningTableLocationId) + " - " + dt.Name);
        }

        ArrayAdapter<String> tablesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, displayList );
        lvDiningTables.setAdapter(tablesAdapter);
        lvDiningTables.setOnItemClickListener((parent, view1, position, id) -> {
            // Correct only while State.Instance.diningTables keeps the order and size it had when
            // the rows were built.
            DiningTable table = State.Instance.diningTables.get(position);
            if (listener != null) {
                listener.onTableSelected(table.DiningTableId);
            }
            dismiss();
        });

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is set, which is why it
        // is done here on the newly created dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // Removes the title bar
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            // Casting truncates; a 1080 × 1920 portrait screen gives 972 × 1536 px, and a 1920 ×
            // 1080 landscape screen gives 1152 × 756 px.
            int width, height;

            // Adapt size based on orientation
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait mode: adjust percentage for width and height
                width = (int)(getResources().getDisplayMetrics().widthPixels * 0.9); // 90% of screen width
                height = (int)(getResources().getDisplayMetrics().heightPixels * 0.8); // 80% of screen height
            } else {
                // Landscape mode: adjust percentage for better visibility
                width = (int)(getResources().getDisplayMetrics().widthPixels * 0.6); // 60% of screen width
                height = (int)(getResources().getDisplayMetrics().heightPixels * 0.7); // 70% of screen height
            }

            // Set the calculated width and height
            window.setLayout(width, height);
            window.setGravity(Gravity.CENTER); // Center dialog
        }
    }

}
