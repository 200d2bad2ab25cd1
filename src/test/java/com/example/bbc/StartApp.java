/*
 * Boots the app under Robolectric with StandIns running, builds whichever activity the package
 * manager gives as the launch intent's component, and prints its title and visible text views. The
 * screen class is read from the manifest at run time, so the dump follows whatever screen is
 * declared there. print walks the decor view depth-first and adds one line per visible TextView.
 * StandIns are stopped in the finally block, so a failure while building the screen still releases
 * them.
 */
package com.example.bbc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.bbc.modules.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric with the stand-ins running, opens the launcher screen named in
 * the manifest and prints what it shows. Not a test (surefire's patterns skip it); run it with
 * {@code mvn -B -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandIns s = StandIns.start(app);
        try {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // Class.forName with asSubclass turns the manifest's class name into an Activity type,
            // and setup runs create, start and resume so the views exist before they are printed.
            Activity screen = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                    .asSubclass(Activity.class), launch).setup().get();
            StringBuilder out = new StringBuilder("Application: " + app.getClass().getName()
                    + ", backend stand-in at " + Settings.Instance.dataServiceURL
                    + "\nScreen: " + launch.getComponent().getClassName() + ", title \"" + screen.getTitle() + "\"\n");
            print(screen.getWindow().getDecorView(), out);
            System.out.println(out);
        } finally {
            s.stop();
        }
    }

    private static void print(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with its whole subtree, because the recursion
        // below is never reached for it.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            // Button and EditText both extend TextView, so they are tested here to label the line;
            // any other TextView gets only the indent.
            out.append(view instanceof Button ? "  [button] " : view instanceof EditText ? "  [field] " : "  ")
                    .append(t.getText());
            if (t.getHint() != null)
                out.append(" (hint: ").append(t.getHint()).append(')');
            out.append('\n');
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), out);
    }
}
