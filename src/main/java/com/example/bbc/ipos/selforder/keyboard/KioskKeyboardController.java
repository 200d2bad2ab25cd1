/*
 * Routes text-field input on a kiosk screen to an on-screen KioskKeyboardView in place of the
 * system soft keyboard. bind turns off the system keyboard for a field and makes focus gain or a
 * finished touch on it call showFor. showFor points the view at that field, rebuilds its keys for
 * the requested mode and makes it visible. hide is reached either directly or through the view's
 * hide button, via the listener registered in the constructor. It detaches the target, removes the
 * view from layout and drops focus from a focused EditText.
 */
package com.example.bbc.ipos.selforder.keyboard;

import android.app.Activity;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class KioskKeyboardController {

    private final Activity activity;
    private final KioskKeyboardView keyboardView;

    public KioskKeyboardController(Activity activity, KioskKeyboardView keyboardView) {
        this.activity = activity;
        this.keyboardView = keyboardView;

        // Registering here makes the view's own hide button run the same teardown as a direct call
        // to hide.
        this.keyboardView.setOnHideListener(this::hide);
    }

    public void bind(final EditText editText, final KioskKeyboardView.Mode mode) {
        disableSystemKeyboard(editText);

        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) showFor(editText, mode);
        });

        editText.setOnTouchListener((v, event) -> {
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                v.performClick();
                showFor(editText, mode);
            }
            // Returning false leaves the touch to the EditText as well, so cursor placement and
            // text selection still work.
            return false;
        });
    }

    public void showFor(EditText editText, KioskKeyboardView.Mode mode) {
        keyboardView.setTarget(editText);
        keyboardView.setMode(mode);
        keyboardView.setVisibility(View.VISIBLE);
        // Repeated on every show, not only in bind, because a field can gain focus long after it
        // was bound.
        hideSystemKeyboard(editText);
    }

    public void hide() {
        keyboardView.setTarget(null);
        keyboardView.setVisibility(View.GONE);

        View focused = activity.getCurrentFocus();
        if (focused instanceof EditText) {
            // Once focus is cleared, the next focus gain on that field fires the focus listener
            // again and reopens the keyboard.
            focused.clearFocus();
        }
    }

    public void hideIfShowing() {
        if (keyboardView.getVisibility() == View.VISIBLE) {
            hide();
        }
    }

    private void disableSystemKeyboard(EditText editText) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            editText.setShowSoftInputOnFocus(false);
        } else {
            editText.setInputType(editText.getInputType());
        }
        editText.setCursorVisible(true);
        editText.setTextIsSelectable(true);
        hideSystemKeyboard(editText);
    }

    private void hideSystemKeyboard(View anyView) {
        try {
            InputMethodManager imm =
                    (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null && anyView != null) {
                // The window token can come from any attached view; a view not yet attached yields
                // a null token.
                imm.hideSoftInputFromWindow(anyView.getWindowToken(), 0);
            }
        } catch (Exception ignored) {
        }
    }
}
