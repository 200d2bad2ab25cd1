package com.example.bbc.ipos.fragments;

import static com.example.bbc.ipos.fragments.KitchenFragmentTest.idleFor;
import static com.example.bbc.ipos.fragments.KitchenFragmentTest.notesOf;
import static com.example.bbc.ipos.fragments.KitchenFragmentTest.ready;
import static com.example.bbc.ipos.fragments.KitchenFragmentTest.seed;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.OrdersBoardActivity;
import com.example.bbc.modules.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OrdersBoardFragmentTest {
    @Rule
    public final StandIns s = new StandIns();

    /** "name time," for each cell of a column, laid out as the screen would. */
    private static String column(Activity a, int id) {
        RecyclerView rv = a.findViewById(id);
        // Without measure and layout the RecyclerView has no child views and the column reads
        // empty. Only rows inside 1200 x 1200 px are children.
        rv.measure(0, 0);
        rv.layout(0, 0, 1200, 1200);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++)
            sb.append(((TextView) rv.getChildAt(i).findViewById(R.id.tvTableName)).getText()).append(' ')
                    .append(((TextView) rv.getChildAt(i).findViewById(R.id.tvOrderTime)).getText()).append(',');
        return sb.toString();
    }

    private static boolean shows(Activity a, String open, String ready) {
        // matches() tests the whole string, so "" means an empty column and ".*" accepts anything.
        return column(a, R.id.rvOpenOrders).matches(open) && column(a, R.id.rvReadyOrders).matches(ready);
    }

    @Test
    public void boardShowsSelfOrderColumnsAndFollowsTheBackendAlsoAfterPauseAndResume() throws Exception {
        State.Instance.loadStore(null, null);
        StandIns.waitFor(() -> State.Instance.store != null);
        seed("1", -1, "NEW|CARD", "OUT", 60);
        // 3725 s is 1 h 2 min 5 s, shown as 1:02:xx, or 1:03:xx if the test runs past a minute.
        seed("2", -1, "PREPARING", "IN", 3725);
        seed("3", -1, ready(-60), "IN", 65); // READY, not 30 s old while the test runs
        // This one never shows in either column, and the board leaves its notes alone (checked at
        // the end).
        seed("POS", 2, "PREPARING", "IN", 60);
        ActivityController<OrdersBoardActivity> c = Robolectric.buildActivity(OrdersBoardActivity.class).setup();
        Activity a = c.get();
        // Elapsed time from DiningTablesAdapter.getTimeSinceOrder: h:mm:ss from one hour on.
        StandIns.waitFor(() -> shows(a, "2 1:0[23]:\\d\\d,", "3 \\d\\d:\\d\\d,"));

        // A change on the backend shows after the next 10 s refresh; an expired READY self-order goes
        // through the board's own check (the scheduler is stopped).
        State.Instance.stopReadySelfOrderAutoDeleteScheduler();
        seed("2", -1, ready(0), "IN", 3725);
        // Table 4 is READY long enough to have expired, so the board's own check removes it
        // instead of showing it.
        seed("4", -1, ready(45), "IN", 600);
        // Move past the 10 s refresh.
        idleFor(10);
        StandIns.waitFor(() -> { // a load sent earlier may answer last: later refreshes follow
            idleFor(1);
            return shows(a, "", "(2 .*3 .*|3 .*2 .*)") && notesOf(s, "4") == null;
        });

        // This change is made while paused, so it can only show through the refresh that runs
        // again after resume.
        c.pause();
        seed("1", -1, "PREPARING|CARD", "OUT", 60);
        c.resume();
        StandIns.waitFor(() -> {
            idleFor(1);
            return shows(a, "1 \\d\\d:\\d\\d,", ".*");
        });
        assertEquals("PREPARING", notesOf(s, "POS"));
    }
}
