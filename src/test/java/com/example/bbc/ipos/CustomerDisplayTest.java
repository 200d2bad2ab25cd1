/*
 * Turns on the secondary screen with an ads video path in the default preferences, adds a display
 * flagged as a presentation display, and then signs in so MainActivity is built. The customer
 * display is picked out of ShadowDialog's shown dialogs, and its display id is compared with the
 * one just added. find then locates the VideoView, whose shadow reports the URI it was given and
 * its playback state.
 */
package com.example.bbc.ipos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.hardware.display.DisplayManager;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.example.bbc.StandIns;
import com.example.bbc.ipos.activities.CustomerDisplayActivity;
import com.example.bbc.ipos.activities.MainActivity;
import com.example.bbc.modules.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowVideoView;

/** The main screen puts the customer display, playing the ads video, on a presentation display. */
@RunWith(RobolectricTestRunner.class)
public class CustomerDisplayTest {
    @Rule
    public final StandIns s = new StandIns();

    @Test
    public void mainScreenShowsTheAdsVideoOnThePresentationDisplay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String video = "content://test.videos/7";
        // commit writes synchronously, so both values are stored before the activity below is
        // built.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(Settings.ENABLE_SECONDARY_SCREEN, true).putString(Settings.ADS_VIDEO_PATH, video).commit();
        // The qualifier string sets the added display's size in dp; addDisplay returns the id that
        // is compared with the dialog's display later.
        int id = ShadowDisplayManager.addDisplay("w800dp-h480dp", Display.TYPE_EXTERNAL);
        shadowOf(app.getSystemService(DisplayManager.class).getDisplay(id)).setFlags(Display.FLAG_PRESENTATION);

        Robolectric.buildActivity(MainActivity.class, SettingsScreenTest.signIn("admin@bistro.example", "admin123")).setup();
        Dialog shown = null;
        // If several customer display dialogs were shown, the last one in the list is kept.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof CustomerDisplayActivity)
                shown = d;
        assertTrue(shown.isShowing());
        assertEquals(id, ((CustomerDisplayActivity) shown).getDisplay().getDisplayId());
        VideoView player = find(shown.getWindow().getDecorView());
        ShadowVideoView shadow = shadowOf(player);
        assertEquals(video, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }

    /**
     * Depth-first search that returns the first VideoView in child order, or null when the subtree
     * holds none.
     */
    private static VideoView find(View v) {
        if (v instanceof VideoView)
            return (VideoView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                VideoView found = find(((ViewGroup) v).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
