/*
 * Checks that the move-items dialog lists the loaded dining tables as "location - table" rows, and
 * that tapping a row passes that table's id to the listener and closes the dialog. Tables are
 * loaded through State.Instance and awaited before the dialog is shown, because the rows are read
 * from the dialog's adapter.
 */
package com.example.bbc.ipos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.ListView;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.R;
import com.example.bbc.modules.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveItemsFragmentTest {
    @Rule
    public final StandIns s = new StandIns();

    @Test
    public void listsLocationAndTableAndHandsThePickedTableIdToItsListener() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // The load answers later, so waitFor polls until diningTables has entries before the
        // dialog is created.
        State.Instance.loadDiningTables(a, null, 1);
        StandIns.waitFor(() -> !State.Instance.diningTables.isEmpty());

        MoveItemsFragment dialog = new MoveItemsFragment();
        List<Integer> picked = new ArrayList<>();
        dialog.setOnTableSelectedListener(picked::add);
        dialog.show(a.getFragmentManager(), "moveItems");
        // show() commits a fragment transaction, and idling the main looper runs it, so
        // getDialog() and its views exist.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog shown = dialog.getDialog();
        ListView list = shown.findViewById(R.id.lvDiningTables);
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            rows.add(list.getAdapter().getItem(i));
        assertEquals("[Hall - H1, Hall - H2, Terrace - T1]", rows.toString());

        // Position 2 is the third row, Terrace - T1, and the listener receiving 3 ties that row to
        // table id 3.
        shadowOf(list).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[3]", picked.toString());
        assertFalse(shown.isShowing());
    }
}
