/*
 * Keeps one lazily created manager, and that manager owns at most one customer display built as a
 * CustomerDisplayActivity on a presentation screen. Each init call first dismisses and drops the
 * display from the previous call. It then asks the system DisplayManager for presentation-category
 * displays and shows a new one on the last display listed, or shows nothing when there is none.
 */
package com.example.bbc.modules;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.example.bbc.ipos.activities.CustomerDisplayActivity;

/** Shows the customer display (ads video) on a presentation display (MainActivity calls init when the setting is on). */
public class CustomerDisplayManager {

    private static CustomerDisplayManager instance;

    private CustomerDisplayActivity customerDisplay;

    /**
     * Synchronized so that two threads calling at once cannot create two managers.
     */
    public static synchronized CustomerDisplayManager getInstance() {
        if (instance == null)
            instance = new CustomerDisplayManager();
        return instance;
    }

    public void init(Activity activity) {
        if (customerDisplay != null && customerDisplay.isShowing())
            customerDisplay.dismiss();
        customerDisplay = null;

        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        if (displays.length == 0)
            return;
        customerDisplay = new CustomerDisplayActivity(activity, displays[displays.length - 1]);
        customerDisplay.show();
    }
}
