/*
 * Inflates each binding listed in BINDINGS by reflection through a themed inflater and gathers
 * every failure into one report instead of stopping at the first. Class names are built from the
 * list, so a name with no matching class makes ClassNotFoundException escape the test directly. An
 * error thrown inside inflate arrives wrapped and is only recorded.
 */
package com.example.bbc.ipos;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;

import androidx.viewbinding.ViewBinding;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationTargetException;

/** Every hand-kept *Binding inflates its layout and finds all its required views. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BindingsInflateTest {

    private static final String[] BINDINGS = {
            "ActivityKioskFatalError", "ActivityKitchen", "ActivityOrdersBoard", "ActivityProductDetailsNew",
            "ActivityProductDetailsNewSelfOrder", "ActivitySelfOrder", "ActivitySelfOrderPayment",
            "CustomCellKitchenOrder", "CustomCellOrdersBoardTable", "DialogSelfOrderLoading", "DialogSelfOrderPopup",
            "FragmentKitchen", "FragmentOrdersBoard", "FragmentSelfOrderCart", "FragmentSelfOrderConfirmation",
            "FragmentSelfOrderIdle", "FragmentSelfOrderOrderType", "FragmentSelfOrderProducts",
            "ItemProductSelfOrder", "ItemSelfOrderCartRow", "ViewKioskKeyboard", "ViewKioskKeyboardKey"};

    @Test
    public void everyBindingInflates() throws Exception {
        // Wrapping the application in AppTheme lets layout attributes that refer to the theme
        // resolve while inflating.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        StringBuilder failures = new StringBuilder();
        for (String name : BINDINGS) {
            Class<?> c = Class.forName("com.example.bbc.ipos.databinding." + name + "Binding");
            try {
                // inflate(LayoutInflater) is static, hence the null receiver;
                // InvocationTargetException carries whatever the binding itself threw.
                ViewBinding b = (ViewBinding) c.getMethod("inflate", LayoutInflater.class).invoke(null, inflater);
                assertNotNull(name, b);
                assertNotNull(name, b.getRoot());
            } catch (InvocationTargetException e) {
                failures.append(name).append("Binding: ").append(e.getCause()).append('\n');
            }
        }
        // All collected causes fail the test together, one line per binding.
        if (failures.length() > 0) fail(failures.toString());
    }
}
