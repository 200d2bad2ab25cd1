/*
 * Drives the sign-in screen: it pre-fills saved credentials and sends a sign-in either to the
 * settings screen or to server validation through State.Instance.validateUser. After a successful
 * validation it copies the returned store setup and user data into Settings and State, and splits
 * the receipt header and footer into lines. It then saves the store id, user id and username to
 * default shared preferences, removes any saved password, reloads settings and the printer, and
 * routes to standalone, main or logistic mode. A disabled account gets a dialog that can resend
 * the confirmation email, and tapping the background hides the keyboard.
 */
package com.example.bbc.ipos.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.interfaces.BaseAppCompatActivity;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.standalone.StandaloneModeController;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.utility.Util;

import java.util.Arrays;

public class LoginActivity extends BaseAppCompatActivity implements View.OnClickListener {
    /**
     * Hides the keyboard on a confirmed single tap. It receives events from the touch listener
     * that setListeners installs on the sign-in layout.
     */
    class SingleTapDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent event) {
            closeKeyboard(clSignIn);
            return true;
        }
    }

    ConstraintLayout clSignIn;
    EditText etEmail;
    EditText etPassword;
    Button btSignIn;
    Button btCreateNewAccount;

    /**
     * Compared with the password field only when the email field is empty. A match opens settings
     * without contacting the server.
     */
    private final String AdminPassword = "iposadm";
    /**
     * Splits the receipt header and footer into separate lines, so a header "A\r\nB" becomes the
     * two lines "A" and "B".
     */
    public static final String RECEIPT_PARAMETERS_SEPARATOR = "\r\n";

    GestureDetector detector;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The detector must exist before setListeners runs, because the touch listener calls it
        // for every event.
        detector = new GestureDetector(this, new SingleTapDetector());

        bindControls();
        setListeners();
        loadDataInControls();
    }

    private void bindControls() {
        clSignIn = findViewById(R.id.clSignIn);
        etEmail = findViewById(R.id.etEmail);
        etPassword = findViewById(R.id.etPassword);
        btSignIn = findViewById(R.id.btSignIn);
        btCreateNewAccount = findViewById(R.id.btCreateNewAccount);
    }

    private void setListeners() {
        // Returning true consumes every touch on the layout, so the detector sees the full down/up
        // sequence it needs to confirm a single tap.
        clSignIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                detector.onTouchEvent(motionEvent);
                return true;
            }
        });
        btSignIn.setOnClickListener(this);
        btCreateNewAccount.setOnClickListener(this);
    }

    private void loadDataInControls() {
        etEmail.setText(Settings.Instance.username);
        etPassword.setText(Settings.Instance.password);
    }

    @Override
    public void onClick(final View view) {
        // The keyboard is closed before any click is handled, whichever button was pressed.
        closeKeyboard(view);
        int id = view.getId();
        if (id == R.id.btSignIn) {
            signIn();
        } else if (id == R.id.btCreateNewAccount) {
            goToRegisterActivity();
        }
    }

    private void signIn() {
        // Both conditions must hold. An empty email with any other password, or any non-empty
        // email, goes to server validation.
        if ((etEmail.getText().toString().isEmpty()) && (etPassword.getText().toString().equals(AdminPassword))) {
            goToSettingsActivity();
        } else {
            validateUser();
        }
    }

    private void validateUser() {
        State.Instance.validateUser(this,
                etEmail.getText().toString(),
                etPassword.getText().toString(),
                true,
                30000, new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(final Object result, State.RequestType requestType) {
                        final UserValidationResponse validationResponse = (UserValidationResponse) result;
                        // The checks run in order: invalid credentials first, then a disabled
                        // account, and only otherwise the success path.
                        if (validationResponse.IsUsernameOrPasswordInvalid) {
                            Util.showToastMessage(getApplicationContext(), getString(R.string.LoginActivityInvalidUsernameOrPassword), Toast.LENGTH_SHORT);
                        } else if (validationResponse.IsUsernameDisabled) {
                            showResendConfirmationAlert(validationResponse.UserId.toString());
                        } else {
                            Settings.Instance.storeSetup = validationResponse.StoreSetup_Result;
                            Settings.Instance.userSettings = validationResponse;
                            // userSettings is the same object as validationResponse, so clearing
                            // this field leaves the store setup held only by
                            // Settings.Instance.storeSetup.
                            Settings.Instance.userSettings.StoreSetup_Result = null;
                            // The default currency is overwritten only when the response includes
                            // one; otherwise the earlier value stays.
                            if (validationResponse.CurrencyId != null) {
                                State.Instance.defaultCurrencyCode = validationResponse.CurrencyId;
                                State.Instance.defaultCurrencySymbol = Util.getCurrencySymbol(validationResponse.CurrencyId);
                            }

                            if (Settings.Instance.storeSetup.ReceiptHeader != null && !Settings.Instance.storeSetup.ReceiptHeader.equals("")) {
                                // Lines are appended with addAll to whatever headerLines and
                                // footerLines already hold; they are not cleared here.
                                State.Instance.headerLines.addAll(Arrays.asList(Settings.Instance.storeSetup.ReceiptHeader.split(RECEIPT_PARAMETERS_SEPARATOR)));
                            }
                            if (Settings.Instance.storeSetup.ReceiptFooter != null && !Settings.Instance.storeSetup.ReceiptFooter.equals("")) {
                                State.Instance.footerLines.addAll(Arrays.asList(Settings.Instance.storeSetup.ReceiptFooter.split(RECEIPT_PARAMETERS_SEPARATOR)));
                            }

                            // Store and user ids are written only when present, so any earlier
                            // stored value otherwise remains. The username comes from the field,
                            // and the saved password is removed.
                            SharedPreferences.Editor sharedPrefEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                            if (validationResponse.StoreId != null) {
                                sharedPrefEditor.putInt("storeId_preference", validationResponse.StoreId);
                            }
                            if (validationResponse.UserId != null) {
                                sharedPrefEditor.putString("userId_preference", validationResponse.UserId.toString());
                            }
                            sharedPrefEditor.putString("username_preference", etEmail.getText().toString());
                            sharedPrefEditor.remove("password_preference");
                            // commit writes synchronously, so the loadSettings call below reads
                            // the values just stored.
                            sharedPrefEditor.commit();

                            Settings.Instance.loadSettings(getApplicationContext());
                            Settings.Instance.initPrinter(getApplicationContext());

                            // Standalone mode takes priority. The logistic screen opens only when
                            // logistic mode is enabled and the available modules contain
                            // "mobileLogistics"; failing either test opens MainActivity.
                            if (Settings.Instance.standaloneModeEnabled) {
                                StandaloneModeController.launchStandaloneAfterEnsuringStore(LoginActivity.this);
                            } else if (!Settings.Instance.isLogisticModeEnabled || !Settings.Instance.availableModules.contains("mobileLogistics")) {
                                goToMainActivity();
                            } else {
                                goToLogisticMainActivity();
                            }
                        }
                    }

                    @Override
                    public void onError(final String message) {
                        // Any request error shows the same generic toast, and the message passed
                        // in is not displayed.
                        Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                    }
                });
    }

    /**
     * Shows a two-button alert. The OK listener does nothing, while the resend button sends the
     * current email field text and the given user id. A successful resend produces no feedback,
     * and a failed one shows a toast.
     */
    private void showResendConfirmationAlert(final String userId) {
        Util.showCustomAlert(this,
                getString(R.string.GeneralInformation),
                getString(R.string.LoginActivityDisabledUser),
                getString(R.string.GeneralOk),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                    }
                },
                getString(R.string.GeneralResendConfirmationEmail),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        State.Instance.resendValidationEmail(LoginActivity.this, etEmail.getText().toString(), userId, new OnRequestListener() {
                            @Override
                            public void onError(final String message) {
                                Util.showToastMessage(getApplicationContext(), getString(R.string.ErrorDefaultMessage), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onSuccessfulResponse(final Object result, State.RequestType requestType) {
                            }
                        });
                    }
                });
    }

    private void goToSettingsActivity() {
        // Settings opens without finishing this activity, so Back returns to the login screen.
        startActivity(new Intent(this, SettingsActivity.class));
    }

    private void goToRegisterActivity() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // The other navigation methods finish this activity before starting the next one, so the
        // login screen is not left on the back stack.
        finish();
        startActivity(intent);
    }

    private void goToLogisticMainActivity() {
        Intent intent = new Intent(this, LogisticMainActivity.class);
        finish();
        startActivity(intent);
    }

    private void goToMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        finish();
        startActivity(intent);
    }

    /**
     * Hides the soft keyboard for the view's window and clears focus from whichever view holds it.
     * Any exception is shown as a long toast instead of propagating.
     */
    private void closeKeyboard(final View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                focusedView.clearFocus();
            }
        } catch (Exception e) {
            Util.showToastMessage(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG);
        }
    }
}
