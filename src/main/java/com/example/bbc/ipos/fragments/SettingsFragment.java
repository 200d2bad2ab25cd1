/*
 * Loads stored preferences into a settings form, lets the user test connections to the web
 * service, printers, payment terminal and Cashmatic device, and writes the form back on Save.
 * onCreateView runs bindControls, setAdapters, loadDataInControls and setListeners in that order,
 * so stored values are shown before any change handler is attached. Switch and radio handlers only
 * show or hide groups of table rows; nothing is stored until saveSettings checks the form with
 * areSettingsValid, commits the editor and reloads Settings.Instance. Data-source fields and
 * standalone controls stay locked until a password or PIN dialog unlocks them, and onPause locks
 * both again.
 */
package com.example.bbc.ipos.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.OpenableColumns;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import com.example.bbc.customViews.CustomProgressDialog;
import com.example.bbc.dataModels.ElectronicPaymentResponse;
import com.example.bbc.dataModels.PrinterData;
import com.example.bbc.dataModels.PrinterInfo;
import com.example.bbc.interfaces.OnRequestListener;
import com.example.bbc.interfaces.OperationListener;
import com.example.bbc.ipos.R;
import com.example.bbc.ipos.activities.DeviceDiscoverActivity;
import com.example.bbc.modules.Settings;
import com.example.bbc.modules.State;
import com.example.bbc.modules.TransactionHandler;
import com.example.bbc.printers.EpsonNonFiscalPrinter;
import com.example.bbc.printers.ZebraLabelPrinter;
import com.example.bbc.utility.CashmaticTerminal;
import com.example.bbc.utility.ThreadHelper;
import com.example.bbc.utility.Util;
import com.zebra.sdk.printer.discovery.DiscoveredPrinter;

import java.util.ArrayList;
import java.util.List;

/**
 * One listener object serves spinner selections, checked changes, touches and clicks of its
 * controls; each callback branches on the view or its id to find the control that fired.
 */
public class SettingsFragment extends Fragment
        implements AdapterView.OnItemSelectedListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnTouchListener,
        View.OnClickListener {


    TableRow trPrinterAddress, trPrinterType, trPrintTicket, trPrinterSeries, trPrinterFont, trPrinterButtons, trScanner, trScannerType;
    TableRow trEnablePrinter, trFiscalDocument, trFiscalDocumentType, trEnablePaymentTerminal, trTerminalIp, trTerminalId, trTerminalWS, trRequestJobDescription, trTestTerminal,
    trLabelPrinterAddress, trLabelPrinterPort, trTestLabelPrinter, trLabelCashmaticIP, trLabelCashmaticUsername, trLabelCashmaticPassword, trCashmaticTest, trCashmaticEnableHTTPS, trEnablePrinterLineText,
    trFileExplorerbtn, trFileExplorer;

    TextView tvDataSource, tvFont, tvStoreId, tvCashRegister, tvTenantId;
    TextView tvPrinter, tvPrinterAddress, tvPrinterType, tvPrinterSeries, tvFiscalDocument, tvFiscalDocumentType, tvPrinterLineText;
    TextView tvPaymentTerminal, tvTerminalIp, tvTerminalId, tvRequestJobDescription;

    TextView tvLabelPrinterAddress, tvLabelPrinterPort;
    TextView tvScanner, tvScannerType, tvVersion;
    TextView tvAdvanced, tvStandalone, tvFileName;

    SwitchCompat swEnablePrinter, swEnablePaymentTerminal, swEnablePrinterLineText, swRequestJobDescription, swEnableCashmatic, swCashmaticEnableHTTPS, swEnableLabelPrinter;

    RadioButton rbFiscal, rbNonFiscal, rbFiscalDocumentReceipt, rbFiscalDocumentInvoice;
    RadioButton rbCameraScanner, rbInternalScanner, rbExternalScanner;
    Switch swLogisticMode;
    SwitchCompat swStandaloneMode;
    Spinner spPrinterSeries, spPrinterFont;
    Spinner spStandaloneModule;
    Spinner spSelfOrderTicketPrinter;
    Button btEditDataSource, btTestDataSource, btSearchPrinter, btTestPrinter, btTestTerminal, btTestLabelPrinter, btSearchLabelPrinter, btTestCashmatic, btStandaloneChangePin;
    Button btRemove, btChooseFile;
    EditText etDataSource, etStoreId, etCashRegister, etTenantId;
    EditText etPrinterAddress, etTerminalIp, etTerminalId, etLabelPrinterAddress, etLabelPrinterPort, etCashmaticIP, etCashmaticUsername, etCashmaticPassword;
    SwitchCompat swPrintTicket, swEnableSecondaryDisplay;
    TextView tvFilePath;


    /**
     * Host activity cached in onCreate. It is the Context for dialogs, adapters, toasts and
     * runOnUiThread posts from background work.
     */
    Activity activity;

    ArrayAdapter<String> printerSeriesAdapter;
    ArrayAdapter<String> printerFontAdapter;
    ArrayAdapter<String> standaloneModulesAdapter;
    ArrayAdapter<String> selfOrderTicketPrinterAdapter;
    CustomProgressDialog progressDialog;

    /**
     * Current series and font spinner positions. printerSeries picks the row of PrinterData.fonts
     * in fillFonts, while saveSettings reads the spinners directly.
     */
    int printerSeries, printerFont;
    /**
     * Backing list of the font spinner adapter. fillFonts changes it in place and notifies the
     * adapter, so this list object must stay the one the adapter was built with.
     */
    List<String> fonts = new ArrayList<>();

    /**
     * requestPassword compares the typed text with this constant to unlock data-source editing.
     */
    public static final String DATA_SOURCE_EDIT_PASSWORD = "7879";
    /**
     * Set after a correct password in requestPassword and cleared in onPause; onClick opens the
     * password dialog only while it is false.
     */
    boolean isDataSourceEditEnabled = false;
    /**
     * Taken from the IsUserLoggedIn argument, true when absent. When true, the job description row
     * stays hidden, the data-source address cannot be unlocked, and saving reinitialises the
     * printer. When false, saving returns to the previous screen.
     */
    boolean isUserLoggedIn = true;
    /**
     * Set by requestStandalonePin and reset in onPause. While false, onTouch swallows touches on
     * the standalone controls and asks for the PIN instead.
     */
    boolean isStandaloneEditEnabled = false;
    /**
     * Stored values of the standalone module spinner, indexed by spinner position. The order must
     * match the labels added in setAdapters; for example, position 1 is saved as SELF_ORDER.
     */
    private static final String[] STANDALONE_MODULE_VALUES = new String[]{
            "KITCHEN",
            "SELF_ORDER",
            "ORDERS_BOARD"
    };
    /**
     * Stored values of the self-order ticket printer spinner, in the same order as its labels in
     * setAdapters: position 0 is non-fiscal and position 1 is fiscal.
     */
    private static final String[] SELF_ORDER_TICKET_PRINTER_VALUES = new String[]{
            "NON_FISCAL",
            "FISCAL"
    };

    SharedPreferences sharedPreferences;

    //device discovery
    static final int DISCOVER_PRINTER = 1;
    /**
     * Request codes sent with DeviceDiscoverActivity. onActivityResult uses them, together with
     * DISCOVER_PRINTER, to tell a receipt printer pick from a label printer pick.
     */
    static final int DISCOVER_LABEL_PRINTER = 2;

    /**
     * Request code of the video document picker opened by openFilePicker.
     */
    private static final int REQUEST_CODE_FILE = 1;
    /**
     * URI of the last video picked, set in onActivityResult before its read permission is made
     * persistable.
     */
    Uri videoUri;
    /**
     * Root of the inflated layout. onCreateView stores it before bindControls looks up every
     * control in it.
     */
    View view;

    /**
     * Caches the activity, sets the title and asks for an options menu so the Save item appears.
     * The default shared preferences of the application context are what loadDataInControls reads
     * and saveSettings writes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        activity.setTitle(R.string.GeneralSettings);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        if (args != null)
            isUserLoggedIn = args.getBoolean("IsUserLoggedIn", true);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        this.view = view;
        // Order matters. Adapters need the bound spinners, and loading selects spinner items and
        // calls fillFonts on the font adapter. Listeners come last, so the setChecked calls made
        // while loading do not reach onCheckedChanged.
        bindControls();
        setAdapters();
        loadDataInControls();
        setListeners();
        return view;
    }

    /**
     * Inflates the menu that holds the Save item and enables it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.save_button_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.btSave);
        menuItem.setEnabled(true);
    }

    /**
     * Save hides the soft keyboard and clears focus before saveSettings reads the fields. Other
     * items fall through to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btSave) {
            closeKeyboard(swEnablePrinter);
            saveSettings();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaving the screen locks the data-source fields and the standalone controls again, so the
     * password or PIN must be entered again after returning.
     */
    @Override
    public void onPause() {
        setDataSourceEditPermission(false);
        isDataSourceEditEnabled = false;
        isStandaloneEditEnabled = false;
        super.onPause();
    }

    /**
     * Looks up every control by id in view. It must run after view is set and before any other
     * method uses a control field. spSelfOrderTicketPrinter is the only control later checked for
     * null.
     */
    private void bindControls() {
        // TABLE ROWS
        trPrinterAddress = view.findViewById(R.id.trPrinterAddress);
        trPrinterType = view.findViewById(R.id.trPrinterType);
        trPrintTicket = view.findViewById(R.id.trPrintTicket);
        trPrinterSeries = view.findViewById(R.id.trPrinterSeries);
        trPrinterFont = view.findViewById(R.id.trPrinterFont);
        trPrinterButtons = view.findViewById(R.id.trPrinterButtons);
        trScanner = view.findViewById(R.id.trScanner);
        trScannerType = view.findViewById(R.id.trScannerType);

        // TEXT VIEWS
        tvDataSource = view.findViewById(R.id.tvDataSource);
        tvStoreId = view.findViewById(R.id.tvStoreId);
        tvCashRegister = view.findViewById(R.id.tvCashRegister);
        tvTenantId = view.findViewById(R.id.tvTenantId);
        swLogisticMode = view.findViewById(R.id.logisticSwitch);
        tvStandalone = view.findViewById(R.id.tvStandalone);
        swStandaloneMode = view.findViewById(R.id.swStandaloneMode);
        spStandaloneModule = view.findViewById(R.id.spStandaloneModule);
        btStandaloneChangePin = view.findViewById(R.id.btStandaloneChangePin);
        spSelfOrderTicketPrinter = view.findViewById(R.id.spSelfOrderTicketPrinter);
        tvAdvanced = view.findViewById(R.id.tvAdvanced);
        tvPrinter = view.findViewById(R.id.tvPrinter);
        tvPrinterAddress = view.findViewById(R.id.tvPrinterAddress);
        tvPrinterType = view.findViewById(R.id.tvPrinterType);
        tvPrinterSeries = view.findViewById(R.id.tvPrinterSeries);
        tvFont = view.findViewById(R.id.tvFont);
        tvFiscalDocument = view.findViewById(R.id.tvFiscalDocument);
        tvFiscalDocumentType = view.findViewById(R.id.tvFiscalDocumentType);
        tvPaymentTerminal = view.findViewById(R.id.tvPaymentTerminal);
        tvTerminalIp = view.findViewById(R.id.tvTerminalIp);
        tvTerminalId = view.findViewById(R.id.tvTerminalId);

        // EDIT TEXTS
        etDataSource = view.findViewById(R.id.etDataSource);
        etStoreId = view.findViewById(R.id.etStoreId);
        etCashRegister = view.findViewById(R.id.etCashRegister);
        etTenantId = view.findViewById(R.id.etTenantId);
        etPrinterAddress = view.findViewById(R.id.etPrinterAddress);
        etTerminalIp = view.findViewById(R.id.etTerminalIp);
        etTerminalId = view.findViewById(R.id.etTerminalId);
        etCashmaticIP = view.findViewById(R.id.etCashmaticIPAddress);
        etCashmaticUsername = view.findViewById(R.id.etCashmaticUsername);
        etCashmaticPassword = view.findViewById(R.id.etCashmaticPassword);

        // RADIO BUTTONS
        rbFiscal = view.findViewById(R.id.rbFiscal);
        rbNonFiscal = view.findViewById(R.id.rbNonFiscal);

        // SPINNERS
        spPrinterSeries = view.findViewById(R.id.spPrinterSeries);
        spPrinterFont = view.findViewById(R.id.spPrinterFont);

        // SWITCH
        swEnablePrinter = view.findViewById(R.id.swEnablePrinter);
        swPrintTicket = view.findViewById(R.id.swPrintTicket);
        swEnableCashmatic = view.findViewById(R.id.swEnableCashmatic);
        swCashmaticEnableHTTPS = view.findViewById(R.id.swCashmaticEnableHTTPS);

        // BUTTONS
        btEditDataSource = view.findViewById(R.id.btEditDataSource);
        btTestDataSource = view.findViewById(R.id.btTestDataSource);
        btSearchPrinter = view.findViewById(R.id.btSearchPrinter);
        btTestPrinter = view.findViewById(R.id.btTestPrinter);
        btTestTerminal = view.findViewById(R.id.btTestTerminal);
        btTestCashmatic = view.findViewById(R.id.btTestCashmatic);

        // RADIO BUTTONS
        rbFiscalDocumentReceipt = view.findViewById(R.id.rbFiscalDocumentReceipt);
        rbFiscalDocumentInvoice = view.findViewById(R.id.rbFiscalDocumentInvoice);

        rbCameraScanner = view.findViewById(R.id.rbCameraScanner);
        rbInternalScanner = view.findViewById(R.id.rbReaderScanner);
        rbExternalScanner = view.findViewById(R.id.rbExternal);

        tvScanner = view.findViewById(R.id.tvScanner);
        tvScannerType = view.findViewById(R.id.tvScannerType);

        //Version
        tvVersion = view.findViewById(R.id.tvVersion);

        //WaiterRequestJobDescription
        swRequestJobDescription = view.findViewById(R.id.swRequestJobDescription);

        //PaymentTerminal
        swEnablePaymentTerminal = view.findViewById(R.id.swEnablePaymentTerminal);
        swEnableLabelPrinter = view.findViewById(R.id.swEnableLabelPrinter);
        trLabelPrinterAddress = view.findViewById(R.id.trLabelPrinterAddress);
        trLabelPrinterPort = view.findViewById(R.id.trLabelPrinterPort);
        trTestTerminal = view.findViewById(R.id.trTestTerminal);
        trTestLabelPrinter = view.findViewById(R.id.trTestLabelPrinter);

        trTerminalIp = view.findViewById(R.id.trTerminalIp);
        trTerminalId = view.findViewById(R.id.trTerminalId);
        trRequestJobDescription = view.findViewById(R.id.trRequestJobDescription);

        tvLabelPrinterAddress = view.findViewById(R.id.tvLabelPrinterAddress);
        tvLabelPrinterPort = view.findViewById(R.id.tvLabelPrinterPort);
        tvRequestJobDescription = view.findViewById(R.id.tvRequestJobDescription);

        etLabelPrinterAddress = view.findViewById(R.id.etLabelPrinterAddress);
        etLabelPrinterPort = view.findViewById(R.id.etLabelPrinterPort);
        btTestLabelPrinter = view.findViewById(R.id.btTestLabelPrinter);
        btSearchLabelPrinter = view.findViewById(R.id.btSearchLabelPrinter);

        trEnablePrinter = view.findViewById(R.id.trEnablePrinter);
        trFiscalDocument = view.findViewById(R.id.trFiscalDocument);
        trFiscalDocumentType = view.findViewById(R.id.trFiscalDocumentType);
        trEnablePaymentTerminal = view.findViewById(R.id.trEnablePaymentTerminal);

        //Cashmatic
        trLabelCashmaticIP = view.findViewById(R.id.trLabelCashmaticIP);
        trLabelCashmaticPassword = view.findViewById(R.id.trLabelCashmaticPassword);
        trLabelCashmaticUsername = view.findViewById(R.id.trLabelCashmaticUsername);
        trCashmaticEnableHTTPS = view.findViewById(R.id.trCashmaticEnableHTTPS);
        trCashmaticTest = view.findViewById(R.id.trCashmaticTest);

        //CUT IN LINE
        trEnablePrinterLineText = view.findViewById(R.id.trEnablePrinterLineText);
        tvPrinterLineText = view.findViewById(R.id.tvPrinterLineText);
        swEnablePrinterLineText = view.findViewById(R.id.swEnablePrinterLineText);

        //SwSecondarySreen
        swEnableSecondaryDisplay = view.findViewById(R.id.swEnableSecondaryDisplay);
        btChooseFile = view.findViewById(R.id.btChooseFile);
        tvFilePath = view.findViewById(R.id.tvFilePath);
        trFileExplorer = view.findViewById(R.id.trFileExplorer);
        tvFileName = view.findViewById(R.id.tvFileName);
        trFileExplorerbtn = view.findViewById(R.id.trFileExplorerbtn);
        btRemove = view.findViewById(R.id.btRemove);

    }

    /**
     * Series labels come from PrinterData.series. The font spinner wraps the shared fonts list,
     * which stays empty until fillFonts runs. The two standalone spinners get localized labels
     * whose positions line up with STANDALONE_MODULE_VALUES and SELF_ORDER_TICKET_PRINTER_VALUES.
     */
    private void setAdapters() {
        printerSeriesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, PrinterData.series);
        printerSeriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrinterSeries.setAdapter(printerSeriesAdapter);

        printerFontAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, fonts);
        printerFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrinterFont.setAdapter(printerFontAdapter);

        // Label order here decides the stored value: position i is saved as
        // STANDALONE_MODULE_VALUES[i].
        List<String> standaloneModules = new ArrayList<>();
        standaloneModules.add(getString(R.string.GeneralKitchen));
        standaloneModules.add(getString(R.string.GeneralSelfOrder));
        standaloneModules.add(getString(R.string.GeneralOrdersBoard));
        standaloneModulesAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, standaloneModules);
        standaloneModulesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spStandaloneModule.setAdapter(standaloneModulesAdapter);

        List<String> selfOrderTicketPrinters = new ArrayList<>();
        selfOrderTicketPrinters.add(getString(R.string.SelfOrderTicketPrinterNonFiscal));
        selfOrderTicketPrinters.add(getString(R.string.SelfOrderTicketPrinterFiscal));
        selfOrderTicketPrinterAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, selfOrderTicketPrinters);
        selfOrderTicketPrinterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        if (spSelfOrderTicketPrinter != null)
            spSelfOrderTicketPrinter.setAdapter(selfOrderTicketPrinterAdapter);
    }

    /**
     * Copies each stored preference into its control, using defaults when a key is missing. Row
     * visibility is set directly through the visibility helpers because no change listeners are
     * attached yet. Device and app rules are applied last: the internal scanner is shown only on
     * Zebra or PAX, printer rows are hidden in the label app, and logistic mode is hidden when the
     * module list lacks it.
     */
    private void loadDataInControls() {
        etDataSource.setText(sharedPreferences.getString("dataSource_preference", "portal.example/dev"));
        etStoreId.setText(String.valueOf(sharedPreferences.getInt("storeId_preference", 1)));
        etTenantId.setText(sharedPreferences.getString("", ""));
        etCashRegister.setText(String.valueOf(sharedPreferences.getInt("cashRegister_preference", 1)));
        swLogisticMode.setChecked(sharedPreferences.getBoolean("logisticMode_preference", false));
        swStandaloneMode.setChecked(sharedPreferences.getBoolean("standaloneMode_preference", false));
        // Maps the stored module name back to a spinner position by case-insensitive match; an
        // unknown value falls back to 0. For example, a stored "self_order" matches index 1.
        String standaloneModule = sharedPreferences.getString("standaloneModule_preference", "KITCHEN");
        int standaloneModuleIndex = 0;
        for (int i = 0; i < STANDALONE_MODULE_VALUES.length; i++) {
            if (STANDALONE_MODULE_VALUES[i].equalsIgnoreCase(standaloneModule)) {
                standaloneModuleIndex = i;
                break;
            }
        }
        // The false argument selects the item without animation.
        spStandaloneModule.setSelection(standaloneModuleIndex, false);
        // Same lookup for the ticket printer: a stored "FISCAL" gives position 1, and anything
        // unrecognised gives 0.
        String selectedSelfOrderPrinter = sharedPreferences.getString("selfOrderTicketPrinter_preference", "NON_FISCAL");
        int selectedSelfOrderPrinterIndex = 0;
        for (int i = 0; i < SELF_ORDER_TICKET_PRINTER_VALUES.length; i++) {
            if (SELF_ORDER_TICKET_PRINTER_VALUES[i].equalsIgnoreCase(selectedSelfOrderPrinter)) {
                selectedSelfOrderPrinterIndex = i;
                break;
            }
        }
        if (spSelfOrderTicketPrinter != null)
            spSelfOrderTicketPrinter.setSelection(selectedSelfOrderPrinterIndex, false);
        etTerminalIp.setText(sharedPreferences.getString("terminalIp_preference", ""));
        etTerminalId.setText(sharedPreferences.getString("terminalId_preference", ""));
        etPrinterAddress.setText(sharedPreferences.getString("printerAddress_preference", ""));
        tvFileName.setText(sharedPreferences.getString("adsVideoName_preference", ""));

        // Stored type 0 checks Fiscal and hides the series and font rows; type 1 checks Non-fiscal
        // and shows them. Any other value checks neither radio button.
        int type = sharedPreferences.getInt("printerType_preference", 0);
        if (type == 0) {
            setNonFiscalPrinterSettingsVisibility(View.GONE);
            rbFiscal.setChecked(true);
        } else if (type == 1) {
            setNonFiscalPrinterSettingsVisibility(View.VISIBLE);
            rbNonFiscal.setChecked(true);
        }

        // The printer counts as enabled when the key is missing. A stored false hides the printer
        // rows and, through setPrinterSettingsVisibility, also clears the fiscal values held in
        // State, even while only loading.
        boolean printerEnabled = sharedPreferences.getBoolean("enablePrinter_preference", true);
        swEnablePrinter.setChecked(printerEnabled);
        if (printerEnabled)
            setPrinterSettingsVisibility(View.VISIBLE);
        else
            setPrinterSettingsVisibility(View.GONE);

        boolean enablePrinterLineText = sharedPreferences.getBoolean("enablePrinterLineText_preference", false);
        swEnablePrinterLineText.setChecked(enablePrinterLineText);
        if (enablePrinterLineText)
            swEnablePrinterLineText.setChecked(true);
        else
            swEnablePrinterLineText.setChecked(false);

        // The ticket mode is a string: "0" turns the switch off and "2" turns it on. Any other
        // value leaves the switch as the layout set it; saveSettings only ever writes "0" or "2".
        String printTicket = sharedPreferences.getString("printTicketMode_preference", "0");
        if (printTicket.equals("0"))
            swPrintTicket.setChecked(false);
        else if (printTicket.equals("2"))
            swPrintTicket.setChecked(true);

        boolean cashmaticEnabled = sharedPreferences.getBoolean("cashmaticOptionsEnabled_preference", false);
        swEnableCashmatic.setChecked(cashmaticEnabled);
        if (cashmaticEnabled)
            setCashmaticSettingsVisibility(View.VISIBLE);
        else
            setCashmaticSettingsVisibility(View.GONE);

        boolean cashmaticEnableHTTPS = sharedPreferences.getBoolean("cashmaticUseHTTPS_preference", false);
        swCashmaticEnableHTTPS.setChecked(cashmaticEnableHTTPS);


        // The video file rows are shown only while the secondary display is enabled, the same rule
        // onCheckedChanged applies.
        boolean secondaryScreenEnabled = sharedPreferences.getBoolean("secondaryScreen_preference", false);
        swEnableSecondaryDisplay.setChecked(secondaryScreenEnabled);
        if (secondaryScreenEnabled) {
            trFileExplorer.setVisibility(View.VISIBLE);
            trFileExplorerbtn.setVisibility(View.VISIBLE);
        } else {
            trFileExplorer.setVisibility(View.GONE);
            trFileExplorerbtn.setVisibility(View.GONE);
        }

        tvFilePath.setText(sharedPreferences.getString("adsVideoPath_preference", ""));

        // The series is selected and fillFonts run before the font selection, because the font
        // spinner has no items until the list is filled for that series.
        printerSeries = sharedPreferences.getInt("printerSeries_preference", 0);
        spPrinterSeries.setSelection(printerSeries, false);
        fillFonts(printerSeries);

        printerFont = sharedPreferences.getInt("printerFont_preference", 0);
        spPrinterFont.setSelection(printerFont, false);

        // Stored 0 checks receipt; any other value checks invoice.
        int fiscalDocumentType = sharedPreferences.getInt("fiscalDocumentType_preference", 0);
        if (fiscalDocumentType == 0)
            rbFiscalDocumentReceipt.setChecked(true);
        else
            rbFiscalDocumentInvoice.setChecked(true);

        // The internal reader option is shown only when State reports a Zebra or PAX device.
        if (State.Instance.isZebraDevice || State.Instance.isPAXDevice)
            rbInternalScanner.setVisibility(View.VISIBLE);
        else
            rbInternalScanner.setVisibility(View.GONE);

        // Scanner type 0 is camera, 1 internal reader and 2 external. Type 1 can be checked even
        // while its radio button is hidden on other devices.
        int scannerType = sharedPreferences.getInt("scannerType_preference", 0);
        if (scannerType == 0)
            rbCameraScanner.setChecked(true);
        else if (scannerType == 1)
            rbInternalScanner.setChecked(true);
        else if (scannerType == 2)
            rbExternalScanner.setChecked(true);

        // The job description switch is always loaded, but its row is shown only when the screen
        // was opened without a logged-in user.
        boolean requestJobDesc = sharedPreferences.getBoolean("requestJobDesc_preference", false);
        swRequestJobDescription.setChecked(requestJobDesc);
        if (isUserLoggedIn)
            trRequestJobDescription.setVisibility(View.GONE);
        else
            trRequestJobDescription.setVisibility(View.VISIBLE);

        // setPaymentTerminalSettingsVisibility also applies the PAX lock, so on a PAX device it
        // empties the terminal IP and ID loaded earlier in this method.
        boolean enablePaymentTerminal = sharedPreferences.getBoolean("enablePaymentTerminal_preference", false);
        swEnablePaymentTerminal.setChecked(enablePaymentTerminal);
        if (enablePaymentTerminal)
            setPaymentTerminalSettingsVisibility(View.VISIBLE);
        else
            setPaymentTerminalSettingsVisibility(View.GONE);

        // saveSettings writes this key with the same spelling, so the two must change together.
        boolean enableLabelPrinter = sharedPreferences.getBoolean("enableLablePrinter_preference", false);
        swEnableLabelPrinter.setChecked(enableLabelPrinter);
        if (enableLabelPrinter)
            setLabelPrinterSettingsVisibility(View.VISIBLE);
        else
            setLabelPrinterSettingsVisibility(View.GONE);

        etLabelPrinterAddress.setText(sharedPreferences.getString("labelPrinterAddress_preference", ""));
        etLabelPrinterPort.setText(sharedPreferences.getString("labelPrinterPort_preference", ""));

        // The Cashmatic address, username and password are loaded as stored text.
        etCashmaticIP.setText(sharedPreferences.getString("cashmaticIPAddress_preference", ""));
        etCashmaticUsername.setText(sharedPreferences.getString("cashmaticUsername_preference", ""));
        etCashmaticPassword.setText(sharedPreferences.getString("cashmaticPassword_preference", ""));

        tvVersion.setText("Ver. 4.2604.6.3-iposrestaurant");


        // In the label app, the printer, fiscal document, payment terminal, job description and
        // line text rows are hidden whatever their stored state.
        if (Settings.Instance.isLabelApp == true) {
            trEnablePrinter.setVisibility(View.GONE);
            trPrinterAddress.setVisibility(View.GONE);
            trPrinterType.setVisibility(View.GONE);
            trPrintTicket.setVisibility(View.GONE);
            trPrinterSeries.setVisibility(View.GONE);
            trPrinterFont.setVisibility(View.GONE);
            trPrinterButtons.setVisibility(View.GONE);

            // TABLE ROWS
            trFiscalDocument.setVisibility(View.GONE);
            trFiscalDocumentType.setVisibility(View.GONE);
            trEnablePaymentTerminal.setVisibility(View.GONE);
            trTerminalIp.setVisibility(View.GONE);
            trTerminalId.setVisibility(View.GONE);
            trTestTerminal.setVisibility(View.GONE);
            trRequestJobDescription.setVisibility(View.GONE);
            trEnablePrinterLineText.setVisibility(View.GONE);
        }

        // A null module list leaves the logistic switch visible; it is hidden only when a list
        // exists and lacks mobileLogistics.
        if (Settings.Instance.availableModules != null && !Settings.Instance.availableModules.contains("mobileLogistics")) {
            swLogisticMode.setVisibility(View.GONE);
        }

    }

    /**
     * Font names are just the 1-based positions within PrinterData.fonts[seriesIndex]. For example,
     * a series with three fonts gives "1", "2" and "3". seriesIndex must be a valid series index,
     * or the array access throws.
     */
    private void fillFonts(int seriesIndex) {
        // Clearing first stops entries of the previous series from piling up.
        fonts.clear();

        for (int i = 0; i < PrinterData.fonts[seriesIndex].length; ++i)
            fonts.add(String.valueOf(i + 1));

        // The adapter wraps this same list, so notifying it is enough for the spinner to show the
        // new entries.
        printerFontAdapter.notifyDataSetChanged();
    }

    /**
     * Registers this fragment for checked changes, selections, clicks and touches. Touch listeners
     * on labels and controls let onTouch hide the keyboard and gate the standalone controls.
     * Button clicks are routed through onClick, except the file choose and remove buttons, which
     * use lambdas.
     */
    private void setListeners() {
        spPrinterSeries.setOnItemSelectedListener(this);
        spPrinterFont.setOnItemSelectedListener(this);
        rbFiscal.setOnCheckedChangeListener(this);
        rbNonFiscal.setOnCheckedChangeListener(this);
        swEnablePrinter.setOnCheckedChangeListener(this);
        swEnablePrinterLineText.setOnClickListener(this);
        swPrintTicket.setOnCheckedChangeListener(this);
        swEnableCashmatic.setOnCheckedChangeListener(this);
        swCashmaticEnableHTTPS.setOnCheckedChangeListener(this);

        rbFiscal.setOnTouchListener(this);
        rbNonFiscal.setOnTouchListener(this);
        swEnablePrinter.setOnTouchListener(this);
        swEnablePrinterLineText.setOnTouchListener(this);
        swPrintTicket.setOnTouchListener(this);
        spPrinterFont.setOnTouchListener(this);
        spPrinterSeries.setOnTouchListener(this);

        btEditDataSource.setOnClickListener(this);
        btTestDataSource.setOnClickListener(this);
        btSearchPrinter.setOnClickListener(this);
        btTestPrinter.setOnClickListener(this);
        btTestTerminal.setOnClickListener(this);
        btTestCashmatic.setOnClickListener(this);

        rbFiscalDocumentReceipt.setOnCheckedChangeListener(this);
        rbFiscalDocumentInvoice.setOnCheckedChangeListener(this);
        rbFiscalDocumentReceipt.setOnClickListener(this);
        rbFiscalDocumentInvoice.setOnClickListener(this);

        rbCameraScanner.setOnTouchListener(this);
        rbInternalScanner.setOnTouchListener(this);

        tvDataSource.setOnTouchListener(this);
        tvStoreId.setOnTouchListener(this);
        tvCashRegister.setOnTouchListener(this);
        swLogisticMode.setOnTouchListener(this);
        tvStandalone.setOnTouchListener(this);
        swStandaloneMode.setOnTouchListener(this);
        spStandaloneModule.setOnTouchListener(this);
        btStandaloneChangePin.setOnTouchListener(this);
        tvAdvanced.setOnTouchListener(this);
        tvPrinter.setOnTouchListener(this);
        tvPrinterAddress.setOnTouchListener(this);
        tvPrinterType.setOnTouchListener(this);
        tvPrinterSeries.setOnTouchListener(this);
        tvFont.setOnTouchListener(this);
        tvFiscalDocument.setOnTouchListener(this);
        tvFiscalDocumentType.setOnTouchListener(this);
        tvPaymentTerminal.setOnTouchListener(this);
        tvTerminalIp.setOnTouchListener(this);
        tvTerminalId.setOnTouchListener(this);
        tvScanner.setOnTouchListener(this);
        tvScannerType.setOnTouchListener(this);
        rbExternalScanner.setOnTouchListener(this);
        tvRequestJobDescription.setOnTouchListener(this);

        //Payment Terminal
        swEnablePaymentTerminal.setOnCheckedChangeListener(this);
        swEnableLabelPrinter.setOnCheckedChangeListener(this);

        swEnablePaymentTerminal.setOnTouchListener(this);
        swEnableLabelPrinter.setOnTouchListener(this);
        swEnableCashmatic.setOnTouchListener(this);
        swCashmaticEnableHTTPS.setOnTouchListener(this);


        tvLabelPrinterAddress.setOnTouchListener(this);
        tvLabelPrinterPort.setOnTouchListener(this);

        btTestLabelPrinter.setOnClickListener(this);
        btSearchLabelPrinter.setOnClickListener(this);

        btChooseFile.setOnClickListener(v -> openFilePicker());
        swEnableSecondaryDisplay.setOnTouchListener(this);
        swEnableSecondaryDisplay.setOnCheckedChangeListener(this);

        btRemove.setOnClickListener(v -> removeSelectedFile());
        swStandaloneMode.setOnCheckedChangeListener(this);
        spStandaloneModule.setOnItemSelectedListener(this);
        btStandaloneChangePin.setOnClickListener(this);
        if (spSelfOrderTicketPrinter != null) {
            spSelfOrderTicketPrinter.setOnItemSelectedListener(this);
            spSelfOrderTicketPrinter.setOnTouchListener(this);
        }
    }

    /**
     * Opens the system document picker limited to openable video content. The result returns in
     * onActivityResult under REQUEST_CODE_FILE.
     */
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("video/*");
        startActivityForResult(intent, REQUEST_CODE_FILE);
    }

    /**
     * Only clears the two text views. The stored path and name change when saveSettings writes
     * these empty texts.
     */
    private void removeSelectedFile() {
        tvFileName.setText("");
        tvFilePath.setText("");
    }


    /**
     * A new series updates printerSeries, resets the font spinner to its first item and refills
     * the font list for that series. A font pick only records its position.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (parent.getId() == spPrinterSeries.getId()) {
            printerSeries = position;

            spPrinterFont.setSelection(0);
            fillFonts(printerSeries);
        } else if (parent.getId() == spPrinterFont.getId()) {
            printerFont = position;
        } else if (parent.getId() == spStandaloneModule.getId()) {

        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Each branch maps a control to the rows it governs. The fiscal and non-fiscal radio buttons
     * act only when checked, so the unchecking event of the other button is ignored. The enable
     * switches act in both directions.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();

        if (id == R.id.rbFiscal && isChecked)
            setNonFiscalPrinterSettingsVisibility(View.GONE);
        else if (id == R.id.rbNonFiscal && isChecked)
            setNonFiscalPrinterSettingsVisibility(View.VISIBLE);
        else if (id == R.id.swEnablePrinter) {
            if (isChecked)
                setPrinterSettingsVisibility(View.VISIBLE);
            else
                setPrinterSettingsVisibility(View.GONE);
        } else if (id == R.id.swEnablePaymentTerminal) {
            if (isChecked)
                setPaymentTerminalSettingsVisibility(View.VISIBLE);
            else
                setPaymentTerminalSettingsVisibility(View.GONE);
        } else if (id == R.id.swEnableLabelPrinter) {
            if (isChecked)
                setLabelPrinterSettingsVisibility(View.VISIBLE);
            else
                setLabelPrinterSettingsVisibility(View.GONE);
        } else if (id == R.id.swEnableCashmatic) {
            if (isChecked)
                setCashmaticSettingsVisibility(View.VISIBLE);
            else
                setCashmaticSettingsVisibility(View.GONE);
        } else if (id == R.id.swEnableSecondaryDisplay) {
            if (isChecked){
                trFileExplorer.setVisibility(View.VISIBLE);
                trFileExplorerbtn.setVisibility(View.VISIBLE);
            }else{
                trFileExplorer.setVisibility(View.GONE);
                trFileExplorerbtn.setVisibility(View.GONE);
            }

        }
    }


    /**
     * Shows or hides the rows that apply only to the non-fiscal printer: series, font and the
     * search button.
     */
    private void setNonFiscalPrinterSettingsVisibility(int visibility) {
        trPrinterSeries.setVisibility(visibility);
        trPrinterFont.setVisibility(visibility);
        btSearchPrinter.setVisibility(visibility);
    }

    /**
     * Hiding also resets the fiscal printer serial and the receipt and Z-report counters in State,
     * so turning the printer off clears them at once, not on save. Series and font rows always
     * hide on GONE but are shown only when Non-fiscal is checked, so enabling a fiscal printer
     * keeps them hidden.
     */
    private void setPrinterSettingsVisibility(int visibility) {
        if (visibility == View.GONE) {
            State.Instance.fiscalPrinterSN = null;
            State.Instance.receiptFiscalNumber = 0;
            State.Instance.zReportNumber = 0;
        }

        trPrinterAddress.setVisibility(visibility);
        trPrinterType.setVisibility(visibility);
        trPrintTicket.setVisibility(visibility);
        trEnablePrinterLineText.setVisibility(visibility);

        if (visibility == View.GONE || rbNonFiscal.isChecked()) {
            trPrinterSeries.setVisibility(visibility);
            trPrinterFont.setVisibility(visibility);
        }

        trPrinterButtons.setVisibility(visibility);
    }

    /**
     * After the terminal rows are shown or hidden, the PAX lock is applied again, so on a PAX
     * device the fields stay empty and disabled whichever way the switch moves.
     */
    private void setPaymentTerminalSettingsVisibility(int visibility) {
        trTerminalIp.setVisibility(visibility);
        trTerminalId.setVisibility(visibility);
        trTestTerminal.setVisibility(visibility);

        setPaymentTerminalSettingsEnabled();
    }

    /**
     * On a PAX device the terminal IP and ID are emptied and disabled along with the test button,
     * which is why areSettingsValid skips the terminal checks there. On other devices nothing is
     * changed, so nothing is re-enabled here either.
     */
    private void setPaymentTerminalSettingsEnabled() {
        if (State.Instance.isPAXDevice) {
            etTerminalId.setText(null);
            etTerminalIp.setText(null);
            etTerminalId.setEnabled(false);
            etTerminalIp.setEnabled(false);
            tvTerminalId.setEnabled(false);
            tvTerminalIp.setEnabled(false);
            btTestTerminal.setEnabled(false);
        }
    }

    /**
     * Shows or hides the label printer address, port and test rows together.
     */
    private void setLabelPrinterSettingsVisibility(int visibility) {
        trLabelPrinterAddress.setVisibility(visibility);
        trLabelPrinterPort.setVisibility(visibility);
        trTestLabelPrinter.setVisibility(visibility);
    }

    /**
     * Shows or hides the HTTPS, address, username, password and test rows of the Cashmatic group
     * together.
     */
    private void setCashmaticSettingsVisibility(int visibility) {
        trCashmaticEnableHTTPS.setVisibility(visibility);
        trLabelCashmaticIP.setVisibility(visibility);
        trLabelCashmaticUsername.setVisibility(visibility);
        trLabelCashmaticPassword.setVisibility(visibility);
        trCashmaticTest.setVisibility(visibility);
    }

    /**
     * Acts only on the finger-up event. Returning true for a locked standalone control consumes
     * the event, so the switch, spinner or button does not react until the PIN is accepted. Other
     * views return false and keep their normal handling, and touching anything but an EditText
     * hides the keyboard.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if ((v == tvStandalone ||
                    v == swStandaloneMode ||
                    v == spStandaloneModule ||
                    v == btStandaloneChangePin ||
                    v == spSelfOrderTicketPrinter) && !isStandaloneEditEnabled) {
                requestStandalonePin();
                return true;
            }
            if (!(v instanceof EditText))
                closeKeyboard(v);
        }

        return false;
    }

    /**
     * Asks for the standalone PIN in a numeric password field. The stored PIN is used when present
     * and non-empty; otherwise a built-in default applies. A correct PIN unlocks the standalone
     * controls until onPause.
     */
    private void requestStandalonePin() {
        final EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(getString(R.string.GeneralPassword));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.GeneralStandaloneMode));
        builder.setMessage("Enter admin PIN");
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.GeneralOk), null);
        builder.setNegativeButton(getString(R.string.GeneralCancel), (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        // The OK button is replaced once the dialog is shown, so a wrong PIN shows a toast and
        // leaves the dialog open, instead of closing it as the default button action would.
        dialog.setOnShowListener(d -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                String enteredPin = input.getText().toString();
                String savedPin = sharedPreferences.getString("standaloneAdminPin_preference", "4444");
                String validPin = (savedPin != null && !savedPin.isEmpty()) ? savedPin : "4444";
                // The match is exact and on untrimmed input.
                if (enteredPin.equals(validPin)) {
                    isStandaloneEditEnabled = true;
                    dialog.dismiss();
                    Util.showToastMessage(activity.getApplicationContext(), "Standalone settings unlocked", Toast.LENGTH_SHORT);
                } else {
                    Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralWrongPassword), Toast.LENGTH_SHORT);
                }
            });
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Hides the soft keyboard for the window of v and clears focus from the focused view. Any
     * exception is shown as a long toast instead of being thrown.
     */
    private void closeKeyboard(View v) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);

            View focus = activity.getCurrentFocus();
            if (focus != null)
                focus.clearFocus();
        } catch (Exception ex) {
            Util.showToastMessage(activity.getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Buttons hide the keyboard first. The change-PIN button asks for the current PIN while locked
     * and opens the new-PIN dialog only once unlocked. Both search buttons open
     * DeviceDiscoverActivity with a DeviceType extra and their own request code.
     */
    @Override
    public void onClick(View v) {
        if (v instanceof Button) closeKeyboard(v);

        int id = v.getId();

        if (id == R.id.btEditDataSource) {
            if (!isDataSourceEditEnabled)
                requestPassword();
        } else if (id == R.id.btTestDataSource) {
            testWSConnection();
        } else if (id == R.id.btStandaloneChangePin) {
            if (!isStandaloneEditEnabled)
                requestStandalonePin();
            else
                requestStandaloneNewPin();
        } else if (id == R.id.btSearchPrinter) {
            Intent intent = new Intent(activity.getApplicationContext(), DeviceDiscoverActivity.class);
            intent.putExtra("DeviceType", "PRINTER");
            startActivityForResult(intent, DISCOVER_PRINTER);
        } else if (id == R.id.btTestPrinter) {
            testPrinterConnection();
        } else if (id == R.id.btTestTerminal) {
            testTerminalConnection();
        } else if (id == R.id.btTestLabelPrinter) {
            testLabelPrinterConnection();
        } else if (id == R.id.btSearchLabelPrinter) {
            Intent intent = new Intent(activity.getApplicationContext(), DeviceDiscoverActivity.class);
            intent.putExtra("DeviceType", "LABEL_PRINTER");
            startActivityForResult(intent, DISCOVER_LABEL_PRINTER);
        } else if (id == R.id.btTestCashmatic) {
            testCashmaticLogin();
        }
    }

    /**
     * Builds two numeric password fields in a vertical layout. As in requestStandalonePin, the OK
     * button is replaced after show, so a failed check keeps the dialog open. Input is trimmed,
     * and both fields must be non-empty and equal before the PIN is stored and copied into
     * Settings.Instance.
     */
    private void requestStandaloneNewPin() {
        final EditText etNewPin = new EditText(activity);
        etNewPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etNewPin.setHint("New PIN");

        final EditText etConfirmPin = new EditText(activity);
        etConfirmPin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        etConfirmPin.setHint("Confirm PIN");

        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels; on a screen of density 2.0 the padding is 32 px.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(etNewPin);
        layout.addView(etConfirmPin);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(getString(R.string.GeneralChangePin));
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.GeneralOk), null);
        builder.setNegativeButton(getString(R.string.GeneralCancel), (dialog, which) -> dialog.dismiss());

        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(d -> {
            Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setOnClickListener(view -> {
                String newPin = etNewPin.getText().toString().trim();
                String confirmPin = etConfirmPin.getText().toString().trim();

                if (newPin.isEmpty() || confirmPin.isEmpty()) {
                    Util.showToastMessage(activity.getApplicationContext(), "PIN required", Toast.LENGTH_SHORT);
                    return;
                }
                if (!newPin.equals(confirmPin)) {
                    Util.showToastMessage(activity.getApplicationContext(), "PINs do not match", Toast.LENGTH_SHORT);
                    return;
                }

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("standaloneAdminPin_preference", newPin);
                // commit writes synchronously, so the new PIN is stored before the dialog closes.
                editor.commit();
                Settings.Instance.standaloneAdminPin = newPin;

                dialog.dismiss();
                Util.showToastMessage(activity.getApplicationContext(), "PIN updated", Toast.LENGTH_SHORT);
            });
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Checks the IP, then the username, then the password, and builds the base URL from the HTTPS
     * switch. Login runs on a new thread. Any exception it throws is swallowed and the result is
     * read only from isLoggedIn, so every kind of failure shows the connection-failed alert.
     */
    private void testCashmaticLogin() {
        String IP = etCashmaticIP.getText().toString();
        String username = etCashmaticUsername.getText().toString();
        String password = etCashmaticPassword.getText().toString();

        if (!IP.isEmpty()) {
            String url = (swCashmaticEnableHTTPS.isChecked() ? "https://" : "http://") + IP;

            if (!IP.contains(":"))
                url += ":50301";
            // Effectively final copy so the lambda can capture the finished URL.
            String finalUrl = url;

            if (username.isEmpty()) {
                showSimpleAlert("Please insert username");
                return;
            }

            if (password.isEmpty()) {
                showSimpleAlert("Please insert password");
                return;
            }

            showProgressDialog(getString(R.string.StateConnecting));
            new Thread(() -> {
                CashmaticTerminal cashmaticTerminal = new CashmaticTerminal(username, password, finalUrl);
                try {
                    cashmaticTerminal.Login(getActivity());
                } catch (Exception e) {
                }
                // Dialog and alert work from the worker thread is posted back with runOnUiThread.
                activity.runOnUiThread(this::hideProgressDialog);
                if (cashmaticTerminal.isLoggedIn())
                    activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionEstablished)));
                else
                    activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionFailed)));
            }).start();
        } else {
            showSimpleAlert("Please insert IP Address");
        }
    }

    /**
     * Tenant headers are set on State only when a tenant id is typed, before the request is sent.
     * A blank store id is passed as null, and the response or error text is shown in an alert.
     */
    private void testWSConnection() {
        if (!etTenantId.getText().toString().isEmpty())
            State.Instance.setTenantHeaders(etTenantId.getText().toString());

        if (!etDataSource.getText().toString().isEmpty()) {

            String storeId = null;
            if (!etStoreId.getText().toString().isEmpty())
                storeId = etStoreId.getText().toString();

            showProgressDialog(getString(R.string.StateConnecting));
            State.Instance.testWSConnection(activity, etDataSource.getText().toString(), storeId, new OnRequestListener() {
                @Override
                public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                    hideProgressDialog();
                    showSimpleAlert((String) response);
                }

                @Override
                public void onError(String error) {
                    hideProgressDialog();
                    showSimpleAlert(error);
                }
            });
        } else
            showSimpleAlert(getString(R.string.SettingsFragmentInsertWSAddress));
    }

    /**
     * Shows an alert titled with the app name.
     */
    private void showSimpleAlert(String message) {
        Util.showSimpleAlert(activity, getString(R.string.app_name), message, null);
    }

    /**
     * Requires an address. Fiscal printers are tested through State. The non-fiscal branch first
     * rewrites the field with a TCP: or BT: prefix, then tests an EpsonNonFiscalPrinter built with
     * the selected series position.
     */
    private void testPrinterConnection() {
        if (!etPrinterAddress.getText().toString().isEmpty()) {
            showProgressDialog(getString(R.string.StateConnecting));
            if (rbFiscal.isChecked()) {
                State.Instance.testFiscalPrinterConnection(activity, etPrinterAddress.getText().toString(), new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                        hideProgressDialog();
                        showSimpleAlert((String) response);
                    }

                    @Override
                    public void onError(String error) {
                        hideProgressDialog();
                        showSimpleAlert(error);
                    }
                });
            } else {
                setNonFiscalPrinterAddressPrefix();
                String address = etPrinterAddress.getText().toString();
                Integer series = spPrinterSeries.getSelectedItemPosition();
                EpsonNonFiscalPrinter printer = new EpsonNonFiscalPrinter(activity.getApplicationContext(), address, series);
                // testConnection blocks, so it runs on a background thread like the Cashmatic test,
                // and the UI changes are posted back with runOnUiThread.
                new Thread(() -> {
                    boolean success = printer.testConnection();
                    activity.runOnUiThread(this::hideProgressDialog);
                    if (success)
                        activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionEstablished)));
                    else
                        activity.runOnUiThread(() -> showSimpleAlert(getString(R.string.GeneralConnectionFailed)));
                }).start();
            }
        } else
            showSimpleAlert(getString(R.string.SettingsFragmentInsertPrinterAddress));
    }

    /**
     * The IP is checked before the ID, so with both empty only the IP message appears. The test
     * sends a 0.01 electronic payment through TransactionHandler using the typed IP and ID and the
     * port from Settings. IsTransactionOK picks between the OK alert and one showing
     * TransactionMessage.
     */
    private void testTerminalConnection() {
        if (!etTerminalIp.getText().toString().isEmpty()) {
            if (!etTerminalId.getText().toString().isEmpty()) {
                showProgressDialog(getString(R.string.StateConnecting));
                TransactionHandler.Instance.sendElectronicPayment(activity, 0.01d, etTerminalIp.getText().toString(), Settings.Instance.terminalPort, etTerminalId.getText().toString(), new OnRequestListener() {
                    @Override
                    public void onSuccessfulResponse(Object response, State.RequestType requestType) {
                        hideProgressDialog();
                        ElectronicPaymentResponse paymentResponse = (ElectronicPaymentResponse) response;
                        if (paymentResponse.IsTransactionOK)
                            activity.runOnUiThread(() -> showSimpleAlert("Test OK!"));
                        else
                            activity.runOnUiThread(() -> Util.showSimpleAlert(activity, "Test FAILED!", paymentResponse.TransactionMessage));
                    }

                    @Override
                    public void onError(String error) {
                        hideProgressDialog();
                        activity.runOnUiThread(() -> showSimpleAlert("Error: " + error));
                    }
                });
            } else
                showSimpleAlert(getString(R.string.SettingsFragmentInsertTerminalId));
        } else
            showSimpleAlert(getString(R.string.SettingsFragmentInsertTerminalIp));
    }

    /**
     * The address is required. The port is optional; when typed, it must pass Util.isValidPort
     * before it is parsed, and a blank port passes null to ZebraLabelPrinter.testConnection.
     */
    private void testLabelPrinterConnection() {
        String address = etLabelPrinterAddress.getText().toString();
        String port = etLabelPrinterPort.getText().toString();

        if (address.isEmpty()) {
            showSimpleAlert(getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterAddress)));
            return;
        }

        Integer portNum = null;
        if (!port.isEmpty()) {
            if (Util.isValidPort(port) == false) {
                showSimpleAlert(getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterPort)));
                return;
            }
            portNum = Util.tryParseInteger(port);
        }

        showProgressDialog(getString(R.string.StateConnecting));

        final Integer finalPortNum = portNum;

        // executedOperation holds the blocking connection test. onFinish gets the exception it
        // threw, or null on success.
        ThreadHelper.runInBackground(new OperationListener() {
            @Override
            public void executedOperation() throws Exception {
                ZebraLabelPrinter.testConnection(activity.getApplicationContext(), address, finalPortNum);
            }

            @Override
            public void onFinish(Exception exception) {
                try {
                    hideProgressDialog();
                    if (exception == null)
                        showSimpleAlert(getString(R.string.GeneralConnectionEstablished));
                    else {
                        showSimpleAlert(exception.getMessage());
                        Util.logException(exception);
                    }
                } catch (Exception e) {
                    showSimpleAlert(e.getMessage());
                    Util.logException(e);
                }
            }
        });

    }

    /**
     * Inflates a single password field. The builder's OK listener does nothing; the real check is
     * attached in onShow, so a wrong password shows a toast and keeps the dialog open. A correct
     * one enables the locked fields and sets isDataSourceEditEnabled until onPause.
     */
    private void requestPassword() {
        View view = activity.getLayoutInflater().inflate(R.layout.alert_dialog_edit_text, null);
        final EditText editText = view.findViewById(R.id.editText);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(view);
        builder.setTitle(getString(R.string.GeneralInsertPassword));

        builder.setPositiveButton(getString(R.string.GeneralOk), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(getString(R.string.GeneralCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();

        // Keeps the soft keyboard visible while the field has focus and hides it when focus
        // leaves.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                } else {
                    closeKeyboard(v);
                }
            }
        });
        editText.requestFocus();

        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button b = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String enteredPass = editText.getText().toString();
                        // The match is exact and case-sensitive on untrimmed text.
                        if (enteredPass.equals(DATA_SOURCE_EDIT_PASSWORD)) {
                            editText.clearFocus();
                            setDataSourceEditPermission(true);
                            isDataSourceEditEnabled = true;
                            alert.dismiss();
                        } else
                            Util.showToastMessage(activity.getApplicationContext(),
                                    getString(R.string.GeneralWrongPassword), Toast.LENGTH_SHORT);
                    }
                });
            }
        });
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }

    /**
     * Store id, cash register, tenant id and logistic mode always follow isGranted. The
     * data-source address is toggled only when no user is logged in, so with a logged-in user it
     * keeps the enabled state the layout gave it.
     */
    private void setDataSourceEditPermission(boolean isGranted) {
        if (!isUserLoggedIn) {
            tvDataSource.setEnabled(isGranted);
            etDataSource.setEnabled(isGranted);
        }

        tvStoreId.setEnabled(isGranted);
        etStoreId.setEnabled(isGranted);
        tvCashRegister.setEnabled(isGranted);
        etCashRegister.setEnabled(isGranted);
        tvTenantId.setEnabled(isGranted);
        etTenantId.setEnabled(isGranted);
        swLogisticMode.setEnabled(isGranted);
    }

    /**
     * Stops at the first invalid field. areSettingsValid must run first: the Integer.valueOf calls
     * below rely on it having parsed store id and cash register, and it may rewrite the printer
     * address with a prefix that is then saved. After commit, Settings reloads; a logged-in user
     * also gets the printer reinitialised, and otherwise the screen closes.
     */
    private void saveSettings() {
        if (areSettingsValid() == false)
            return;

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("dataSource_preference", etDataSource.getText().toString());
        editor.putInt("storeId_preference", Integer.valueOf(etStoreId.getText().toString()));
        editor.putInt("cashRegister_preference", Integer.valueOf(etCashRegister.getText().toString()));
        editor.putBoolean("logisticMode_preference", swLogisticMode.isChecked());
        editor.putBoolean("standaloneMode_preference", swStandaloneMode.isChecked());
        // An out-of-range position, such as -1 when nothing is selected, falls back to index 0 so
        // the array lookup cannot fail.
        int standaloneModuleIndex = spStandaloneModule.getSelectedItemPosition();
        if (standaloneModuleIndex < 0 || standaloneModuleIndex >= STANDALONE_MODULE_VALUES.length)
            standaloneModuleIndex = 0;
        editor.putString("standaloneModule_preference", STANDALONE_MODULE_VALUES[standaloneModuleIndex]);
        // When the spinner is missing, the non-fiscal value is saved.
        int selfOrderTicketPrinterIndex = spSelfOrderTicketPrinter == null ? 0 : spSelfOrderTicketPrinter.getSelectedItemPosition();
        if (selfOrderTicketPrinterIndex < 0 || selfOrderTicketPrinterIndex >= SELF_ORDER_TICKET_PRINTER_VALUES.length)
            selfOrderTicketPrinterIndex = 0;
        editor.putString("selfOrderTicketPrinter_preference", SELF_ORDER_TICKET_PRINTER_VALUES[selfOrderTicketPrinterIndex]);
        editor.putBoolean("enablePrinter_preference", swEnablePrinter.isChecked());
        editor.putBoolean("enablePrinterLineText_preference", swEnablePrinterLineText.isChecked());
        editor.putBoolean("cashmaticOptionsEnabled_preference", swEnableCashmatic.isChecked());
        editor.putBoolean("cashmaticUseHTTPS_preference", swCashmaticEnableHTTPS.isChecked());

        // The switch is stored as the string "2" or "0", the two values loadDataInControls
        // recognises.
        editor.putString("printTicketMode_preference", swPrintTicket.isChecked() ? "2" : "0");
        editor.putString("printerAddress_preference", etPrinterAddress.getText().toString());
        editor.putInt("printerType_preference", rbFiscal.isChecked() ? 0 : 1);
        editor.putInt("printerSeries_preference", spPrinterSeries.getSelectedItemPosition());
        editor.putInt("printerFont_preference", spPrinterFont.getSelectedItemPosition());
        editor.putInt("fiscalDocumentType_preference", rbFiscalDocumentReceipt.isChecked() ? 0 : 1);
        // Camera is saved when no scanner radio button is checked.
        int scannerType = 0;
        if (rbCameraScanner.isChecked())
            scannerType = 0;
        else if (rbInternalScanner.isChecked())
            scannerType = 1;
        else if (rbExternalScanner.isChecked())
            scannerType = 2;
        editor.putInt("scannerType_preference", scannerType);

        editor.putString("terminalIp_preference", etTerminalIp.getText().toString());
        editor.putString("terminalId_preference", etTerminalId.getText().toString());

        editor.putBoolean("requestJobDesc_preference", swRequestJobDescription.isChecked());
        editor.putBoolean("enablePaymentTerminal_preference", swEnablePaymentTerminal.isChecked());
        editor.putBoolean("enableLablePrinter_preference", swEnableLabelPrinter.isChecked());
        editor.putString("labelPrinterAddress_preference", etLabelPrinterAddress.getText().toString());
        editor.putString("labelPrinterPort_preference", etLabelPrinterPort.getText().toString());

        editor.putString("", etTenantId.getText().toString());

        editor.putString("cashmaticIPAddress_preference", etCashmaticIP.getText().toString());
        editor.putString("cashmaticUsername_preference", etCashmaticUsername.getText().toString());
        editor.putString("cashmaticPassword_preference", etCashmaticPassword.getText().toString());
        editor.putBoolean("secondaryScreen_preference", swEnableSecondaryDisplay.isChecked());
        editor.putString("adsVideoPath_preference", tvFilePath.getText().toString());
        editor.putString("adsVideoName_preference", tvFileName.getText().toString());

        // commit is synchronous, so loadSettings below reads the values just written.
        editor.commit();

        Settings.Instance.loadSettings(activity.getApplicationContext());
        if (isUserLoggedIn)
            Settings.Instance.initPrinter(activity.getApplicationContext());

        Util.showToastMessage(activity.getApplicationContext(), getString(R.string.GeneralSavedSuccessfully), Toast.LENGTH_SHORT);
        if (isUserLoggedIn == false)
            activity.onBackPressed();
    }

    /**
     * Checks in order: data source, store id, cash register, label printer address when enabled,
     * label port when typed, then terminal IP and ID when the terminal is enabled on a non-PAX
     * device. The first failure shows a toast naming the field and returns false. Store id and
     * cash register must give a non-null result from Util.tryParseInteger.
     */
    private boolean areSettingsValid() {
        if (etDataSource.getText().toString().trim().isEmpty()) {
            Util.showToastMessage(activity.getApplicationContext(),
                    getString(R.string.SettingsFragmentInvalidField, getString(R.string.SettingsDataSource)), Toast.LENGTH_SHORT);
            return false;
        }

        Integer storeId = Util.tryParseInteger(etStoreId.getText().toString());
        if (storeId == null) {
            Util.showToastMessage(activity.getApplicationContext(),
                    getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralStoreId)), Toast.LENGTH_SHORT);
            return false;
        }

        Integer cashReg = Util.tryParseInteger(etCashRegister.getText().toString());
        if (cashReg == null) {
            Util.showToastMessage(activity.getApplicationContext(),
                    getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralCashRegister)), Toast.LENGTH_SHORT);
            return false;
        }

        // The label printer address is required only when the label printer is enabled. A typed
        // port is checked even when the label printer is disabled.
        if (swEnableLabelPrinter.isChecked() &&
                etLabelPrinterAddress.getText().toString().isEmpty()) {
            Util.showToastMessage(activity.getApplicationContext(),
                    getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterAddress)), Toast.LENGTH_SHORT);

            return false;
        }

        String port = etLabelPrinterPort.getText().toString();

        if (port.isEmpty() == false && Util.isValidPort(port) == false) {
            Util.showToastMessage(activity.getApplicationContext(),
                    getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralLabelPrinterPort)), Toast.LENGTH_SHORT);
            return false;
        }

        // Side effect: a non-fiscal address is rewritten with its prefix here, even if a later
        // check still fails.
        if (rbNonFiscal.isChecked())
            setNonFiscalPrinterAddressPrefix();

        // On PAX devices the terminal fields are emptied and disabled, so this check is skipped
        // there.
        if (swEnablePaymentTerminal.isChecked() && State.Instance.isPAXDevice == false) {
            if (etTerminalIp.getText().toString().isEmpty()) {
                Util.showToastMessage(activity.getApplicationContext(),
                        getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralTerminalIp)), Toast.LENGTH_SHORT);
                return false;
            } else if (etTerminalId.getText().toString().isEmpty()) {
                Util.showToastMessage(activity.getApplicationContext(),
                        getString(R.string.SettingsFragmentInvalidField, getString(R.string.GeneralTerminalId)), Toast.LENGTH_SHORT);

                return false;
            }
        }

        return true;
    }

    /**
     * Leaves empty text, and text starting with TCP or BT, untouched. Text with a dot gets TCP:;
     * otherwise text with a colon gets BT:, and text with neither stays as typed. The dot test
     * comes first, so a value holding both, such as a host with a port, becomes TCP:.
     */
    private void setNonFiscalPrinterAddressPrefix() {
        String address = etPrinterAddress.getText().toString();

        if (!address.isEmpty() && !address.startsWith("TCP") && !address.startsWith("BT")) {
            if (address.contains(".")) //if contains dot, is using wifi
                etPrinterAddress.setText("TCP:" + address);
            else if (address.contains(":")) //if contains colon, is using bluetooth
                etPrinterAddress.setText("BT:" + address);
        }
    }


    /**
     * Ignores cancelled results and null data. A printer pick fills the address and tries to match
     * the series, and a label printer pick fills only its address. A picked video has its display
     * name and URI string shown, and its read permission is made persistable so the saved URI
     * stays readable across app and device restarts.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == DISCOVER_PRINTER) {
                PrinterInfo selectedPrinter = (PrinterInfo) data.getSerializableExtra("PrinterInfo");
                if (selectedPrinter != null)
                    handleSelectedPrinter(selectedPrinter);
            } else if (requestCode == DISCOVER_LABEL_PRINTER) {
                DiscoveredPrinter selectedPrinter = (DiscoveredPrinter) data.getSerializableExtra("LabelPrinter");
                if (selectedPrinter != null)
                    handleSelectedLabelPrinter(selectedPrinter);
            }
        }
        // The video picker result is checked separately from the discovery branches.
        if (requestCode == REQUEST_CODE_FILE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            videoUri = uri;
            if (uri != null) {
                String videoName = getFileName(uri);
                tvFileName.setText(videoName);
                tvFilePath.setText(videoUri.toString());

                activity.getApplicationContext().getContentResolver().takePersistableUriPermission(
                        videoUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );

            }

        }
    }

    /**
     * Asks the content resolver for the display name in the first row. Returns null when the
     * cursor is null or empty, and closes the cursor in finally.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
        String result = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                result = cursor.getString(index);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * Puts the discovered target in the address field. Each series name, with its last seven
     * characters removed, is then looked for in the printer's name, and the first match selects
     * that series, which through onItemSelected refills the fonts. For example, a 12-character
     * series entry is compared by its first 5 characters; a null printer name selects nothing.
     */
    private void handleSelectedPrinter(PrinterInfo selectedPrinter) {
        etPrinterAddress.setText(selectedPrinter.target);

        for (String series : PrinterData.series) {
            String short_series = series.substring(0, series.length() - 7);
            if (selectedPrinter.name != null && selectedPrinter.name.contains(short_series)) {
                int indexSeries = printerSeriesAdapter.getPosition(series);
                spPrinterSeries.setSelection(indexSeries);
                break;
            }
        }
    }

    /**
     * Copies only the discovered address; the port field keeps its current text.
     */
    private void handleSelectedLabelPrinter(DiscoveredPrinter selectedPrinter) {
        etLabelPrinterAddress.setText(selectedPrinter.address);
    }

    /**
     * Each call creates a new dialog and replaces the field, so hideProgressDialog dismisses only
     * the latest one.
     */
    private void showProgressDialog(String message) {
        progressDialog = new CustomProgressDialog(activity, message);
        progressDialog.show();
    }

    private void hideProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * With the reference dropped, a late test callback that calls hideProgressDialog finds null
     * and skips the dismiss.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressDialog = null;
    }

}
