/*
 * Holds the app's device and store configuration in one shared Settings object, Instance, filled
 * from the default SharedPreferences. On first run, initializeSettings writes a value for most
 * keys, keeping any stored value and otherwise using a default, commits, and then calls
 * loadSettings on Instance. loadSettings copies each stored value into a field and records the
 * device manufacturer in State. Other methods read these fields: canSendElectronicPayment and
 * canUseLabelPrinter decide whether optional hardware is configured, and initPrinter builds the
 * printer only after the printer fields have been loaded.
 */
package com.example.bbc.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.bbc.dataModels.StoreSetup_Result;
import com.example.bbc.dataModels.UserValidationResponse;
import com.example.bbc.interfaces.Printer;
import com.example.bbc.printers.PrinterFactory;
import com.example.bbc.utility.Util;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class Settings  implements Serializable {

    /**
     * Created when the class loads and shared across the app; initializeSettings and loadSettings
     * write their results into this object.
     */
    public static Settings Instance = new Settings();

    /**
     * Not read by loadSettings, so it stays null until something assigns it, and until then
     * canSendElectronicPayment returns false.
     */
    public String terminalWS;

    public String terminalIp;

    /**
     * Like scannerId, this keeps its initializer because loadSettings never overwrites it.
     */
    public String terminalPort = "12346";

    public String terminalId;

    public Integer scannerId = 1;

    public String printerAddress;

    public Integer printerType;

    public Integer printerSeries;

    public Integer printerFont;

    public Integer fiscalDocumentType;

    /**
     * Transient, so it is skipped when this object is serialized and comes back null; call
     * initPrinter again after deserializing.
     */
    public transient Printer printer;

    public String dataServiceURL;

    public String typeCode;

    public String userId;

    public String password;

    public Integer storeId;

    public Integer cashRegister;

    public Integer scannerType;

    public StoreSetup_Result storeSetup;

    public boolean isLogisticModeEnabled;

    public boolean isPrinterEnabled;

    public boolean isPrinterLineTextEnabled;

    public String printTicketMode;

    public boolean isPaymentTerminalEnabled;

    public boolean isLabelApp = false;

    public boolean isLabelPrinterEnabled;

    public String labelPrinterAddress;

    public String labelPrinterPort;

    public String printerBarcodeType;

    public String username;

    public UserValidationResponse userSettings;

    public boolean requestJobDescription;

    public Set<String> availableModules;

    /**
     * Static fields are loaded by loadSettings but are shared by the class rather than by an
     * instance, and Java serialization does not write them.
     */
    public static String tenantId;

    public static String cashmaticIpAddress;

    public static boolean isCashmaticHTTPSEnabled;

    public static String cashmaticUsername;

    public static String cashmaticPassword;

    public static final String DATA_SOURCE_KEY = "dataSource_preference";
    public static final String STORE_ID_KEY = "storeId_preference";
    public static final String CASH_REGISTER_KEY = "cashRegister_preference";
    public static final String LOGISTIC_MODE_KEY = "logisticMode_preference";
    public static final String STANDALONE_MODE_KEY = "standaloneMode_preference";
    public static final String STANDALONE_MODULE_KEY = "standaloneModule_preference";
    public static final String STANDALONE_ADMIN_PIN_KEY = "standaloneAdminPin_preference";
    public static final String SELF_ORDER_TICKET_PRINTER_KEY = "selfOrderTicketPrinter_preference";
    public static final String ENABLE_PRINTER_KEY = "enablePrinter_preference";
    public static final String PRINTER_ADDRESS_KEY = "printerAddress_preference";
    public static final String PRINTER_TYPE_KEY = "printerType_preference";
    public static final String PRINTER_SERIES_KEY = "printerSeries_preference";
    public static final String PRINTER_FONT_KEY = "printerFont_preference";
    public static final String FISCAL_DOCUMENT_TYPE_KEY = "fiscalDocumentType_preference";
    public static final String TERMINAL_IP_KEY = "terminalIp_preference";
    public static final String TERMINAL_ID_KEY = "terminalId_preference";
    public static final String SCANNER_TYPE_KEY = "scannerType_preference";
    public static final String USERNAME_KEY = "username_preference";
    public static final String USER_ID_KEY = "userId_preference";
    public static final String PASSWORD_KEY = "password_preference";
    public static final String REQ_JOB_DESC_KEY = "requestJobDesc_preference";
    public static final String AVAILABLE_MODULES_KEY = "availableModules_preference";
    /**
     * Key under which the tenant id is read and written.
     */
    public static final String TENANT_ID = "";
    public static final String ENABLE_PRINTER_LINE_TEXT_KEY = "enablePrinterLineText_preference";
    public static final String ENABLE_PAYMENT_TERMINAL_KEY = "enablePaymentTerminal_preference";
    public static final String ENABLE_LABLE_PRINTER_KEY = "enableLablePrinter_preference";
    public static final String LABEL_PRINTER_ADDRESS = "labelPrinterAddress_preference";
    public static final String LABEL_PRINTER_PORT = "labelPrinterPort_preference";
    public static final String ENABLE_TICKET_KEY = "printTicketMode_preference";
    public static final String PRINTER_BARCODE_TYPE = "printerBarcodeType_preference";

    public static final String CASHMATIC_IP_ADDRESS = "cashmaticIPAddress_preference";

    public static final String CASHMATIC_USERNAME = "cashmaticUsername_preference";

    public static final String CASHMATIC_PASSWORD = "cashmaticPassword_preference";

    public static final String CASHMATIC_USE_HTTPS_KEY = "cashmaticUseHTTPS_preference";

    public static final String ADS_VIDEO_NAME = "adsVideoName_preference";

    public static final String ADS_VIDEO_PATH = "adsVideoPath_preference";

    public static final String ENABLE_SECONDARY_SCREEN = "secondaryScreen_preference";

    /**
     * Loaded from ENABLE_SECONDARY_SCREEN by loadSettings.
     */
    public boolean isSecondaryScreenEnabled;

    public static String adsVideoName;

    public static String adsVideoPath;

    /**
     * Each getX call returns the given default when the key is missing, so a fresh install still
     * gets usable values. A key stored with another type makes getInt or getBoolean throw. The
     * catch then shows the exception message as a short toast, so fields read before the failure
     * keep their new values and later ones keep their old values.
     */
    public void loadSettings(Context context) {
        try {

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

            dataServiceURL = sharedPreferences.getString(DATA_SOURCE_KEY, "portal.example/dev");
            storeId = sharedPreferences.getInt(STORE_ID_KEY, 1);
            cashRegister = sharedPreferences.getInt(CASH_REGISTER_KEY, 1);
            isLogisticModeEnabled = sharedPreferences.getBoolean(LOGISTIC_MODE_KEY, false);
            standaloneModeEnabled = sharedPreferences.getBoolean(STANDALONE_MODE_KEY, false);

            standaloneModule = sharedPreferences.getString(STANDALONE_MODULE_KEY, "KITCHEN");
            standaloneAdminPin = sharedPreferences.getString(STANDALONE_ADMIN_PIN_KEY, "4444");
            selfOrderTicketPrinter = sharedPreferences.getString(SELF_ORDER_TICKET_PRINTER_KEY, "NON_FISCAL");

            isPrinterEnabled = sharedPreferences.getBoolean(ENABLE_PRINTER_KEY, true);
            printerAddress = sharedPreferences.getString(PRINTER_ADDRESS_KEY, "");
            printerType = sharedPreferences.getInt(PRINTER_TYPE_KEY, 0);
            printerSeries = sharedPreferences.getInt(PRINTER_SERIES_KEY, 0);
            printerFont = sharedPreferences.getInt(PRINTER_FONT_KEY, 0);
            fiscalDocumentType = sharedPreferences.getInt(FISCAL_DOCUMENT_TYPE_KEY, 0);
            terminalIp = sharedPreferences.getString(TERMINAL_IP_KEY, "");
            terminalId = sharedPreferences.getString(TERMINAL_ID_KEY, "");
            scannerType = sharedPreferences.getInt(SCANNER_TYPE_KEY, 0);
            username = sharedPreferences.getString(USERNAME_KEY, null);
            userId = sharedPreferences.getString(USER_ID_KEY, null);
            password = sharedPreferences.getString(PASSWORD_KEY, null);
            requestJobDescription = sharedPreferences.getBoolean(REQ_JOB_DESC_KEY, false);
            availableModules = sharedPreferences.getStringSet(AVAILABLE_MODULES_KEY, new HashSet<>());
            isPrinterLineTextEnabled = sharedPreferences.getBoolean(ENABLE_PRINTER_LINE_TEXT_KEY, false);
            isPaymentTerminalEnabled = sharedPreferences.getBoolean(ENABLE_PAYMENT_TERMINAL_KEY, false);
            isLabelPrinterEnabled = sharedPreferences.getBoolean(ENABLE_LABLE_PRINTER_KEY, false);
            labelPrinterAddress = sharedPreferences.getString(LABEL_PRINTER_ADDRESS, "");
            labelPrinterPort = sharedPreferences.getString(LABEL_PRINTER_PORT, "");
            printTicketMode = sharedPreferences.getString(ENABLE_TICKET_KEY, "0");
            // Also copies the mode onto Instance, so the shared object gets it even when
            // loadSettings runs on another Settings object.
            Settings.Instance.printTicketMode = printTicketMode;
            printerBarcodeType = sharedPreferences.getString(PRINTER_BARCODE_TYPE, "");
            tenantId = sharedPreferences.getString(TENANT_ID, "");

            isCashmaticHTTPSEnabled = sharedPreferences.getBoolean(CASHMATIC_USE_HTTPS_KEY, false);
            cashmaticIpAddress  = sharedPreferences.getString(CASHMATIC_IP_ADDRESS, "");
            cashmaticUsername = sharedPreferences.getString(CASHMATIC_USERNAME, "");
            cashmaticPassword = sharedPreferences.getString(CASHMATIC_PASSWORD, "");

            isSecondaryScreenEnabled = sharedPreferences.getBoolean(ENABLE_SECONDARY_SCREEN, false);
            adsVideoPath =  sharedPreferences.getString(ADS_VIDEO_PATH, "");
            adsVideoName = sharedPreferences.getString(ADS_VIDEO_NAME, "");

            // Stores the device checks in State so they are worked out once per load and not on
            // each use.
            State.Instance.isZebraDevice = isZebraDevice();
            State.Instance.isPAXDevice = isPAXDevice();
            State.Instance.deviceManufacturer = getDeviceManufacturer();
        } catch (Exception ex) {
            // The exception is not rethrown, so callers cannot tell that loading stopped partway.
            Util.showToastMessage(context, ex.getMessage(), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Run this after loadSettings, since the factory is given only the context and the printer
     * fields must already be filled. If the factory returns null, printer stays null and the two
     * queries are skipped. Their return values, if any, are not kept here.
     */
    public void initPrinter(Context context) {
        this.printer = PrinterFactory.getPrinter(context);

        if (printer != null) {
            printer.getFiscalPrinterSerialNumber(context);
            printer.getPrinterFirmwareVersion(context);
        }
    }

    /**
     * True only when the payment terminal is enabled and terminalWS, terminalIp and terminalId are
     * all non-null and non-empty. For example, enabled with an IP and id but terminalWS still null
     * gives false.
     */
    public boolean canSendElectronicPayment() {
        if (isPaymentTerminalEnabled &&  terminalWS != null && !terminalWS.isEmpty() && terminalIp != null && !terminalIp.isEmpty() && terminalId != null && !terminalId.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Loaded by loadSettings from STANDALONE_MODE_KEY, default false.
     */
    public boolean standaloneModeEnabled;

    /**
     * Default "KITCHEN" when no value is stored.
     */
    public String standaloneModule;

    /**
     * Default "4444" in both loadSettings and initializeSettings.
     */
    public String standaloneAdminPin;

    /**
     * Default "NON_FISCAL" when no value is stored.
     */
    public String selfOrderTicketPrinter;

    /**
     * Substring match on the build manufacturer, so any manufacturer string that contains either
     * name counts.
     */
    private boolean isZebraDevice() {
        return android.os.Build.MANUFACTURER.contains("Zebra Technologies") || android.os.Build.MANUFACTURER.contains("Motorola Solutions");
    }

    /**
     * Always returns false, so loadSettings always stores false in State.Instance.isPAXDevice.
     */
    private boolean isPAXDevice() {
        return false;
    }

    private String getDeviceManufacturer() {//ex: "Zebra Technologies"
        return android.os.Build.MANUFACTURER;
    }

    /**
     * For each key it writes the stored value if there is one, or else the same default
     * loadSettings uses, so existing settings are kept and missing ones are filled in. Username,
     * user id, password, print ticket mode and the Cashmatic HTTPS flag are not written, so
     * loadSettings falls back to its defaults for them. After this runs, DATA_SOURCE_KEY exists
     * and isNewApp returns false.
     */
    public void initializeSettings(Context context) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(DATA_SOURCE_KEY, sharedPreferences.getString(DATA_SOURCE_KEY, "portal.example/dev"));
        editor.putInt(STORE_ID_KEY, sharedPreferences.getInt(STORE_ID_KEY, 1));
        editor.putBoolean(LOGISTIC_MODE_KEY, sharedPreferences.getBoolean(LOGISTIC_MODE_KEY, false));
        editor.putBoolean(STANDALONE_MODE_KEY, sharedPreferences.getBoolean(STANDALONE_MODE_KEY, false));
        editor.putString(STANDALONE_MODULE_KEY, sharedPreferences.getString(STANDALONE_MODULE_KEY, "KITCHEN"));
        editor.putString(STANDALONE_ADMIN_PIN_KEY, sharedPreferences.getString(STANDALONE_ADMIN_PIN_KEY, "4444"));
        editor.putString(SELF_ORDER_TICKET_PRINTER_KEY, sharedPreferences.getString(SELF_ORDER_TICKET_PRINTER_KEY, "NON_FISCAL"));
        editor.putInt(CASH_REGISTER_KEY, sharedPreferences.getInt(CASH_REGISTER_KEY, 1));
        editor.putBoolean(ENABLE_PRINTER_KEY, sharedPreferences.getBoolean(ENABLE_PRINTER_KEY, true));
        editor.putString(PRINTER_ADDRESS_KEY, sharedPreferences.getString(PRINTER_ADDRESS_KEY, ""));
        editor.putInt(PRINTER_TYPE_KEY, sharedPreferences.getInt(PRINTER_TYPE_KEY, 0));

        editor.putInt(PRINTER_SERIES_KEY, sharedPreferences.getInt(PRINTER_SERIES_KEY, 0));
        editor.putInt(PRINTER_FONT_KEY, sharedPreferences.getInt(PRINTER_FONT_KEY, 0));
        editor.putString(TERMINAL_IP_KEY, sharedPreferences.getString(TERMINAL_IP_KEY, ""));
        editor.putString(TERMINAL_ID_KEY, sharedPreferences.getString(TERMINAL_ID_KEY, ""));
        editor.putInt(FISCAL_DOCUMENT_TYPE_KEY, sharedPreferences.getInt(FISCAL_DOCUMENT_TYPE_KEY, 0));
        editor.putInt(SCANNER_TYPE_KEY, sharedPreferences.getInt(SCANNER_TYPE_KEY, 0));
        editor.putBoolean(REQ_JOB_DESC_KEY, sharedPreferences.getBoolean(REQ_JOB_DESC_KEY, false));
        editor.putStringSet(AVAILABLE_MODULES_KEY, sharedPreferences.getStringSet(AVAILABLE_MODULES_KEY, new HashSet<>()));
        editor.putString(TENANT_ID, sharedPreferences.getString(TENANT_ID, ""));
        editor.putBoolean(ENABLE_PRINTER_LINE_TEXT_KEY, sharedPreferences.getBoolean(ENABLE_PRINTER_LINE_TEXT_KEY, false));

        editor.putString(CASHMATIC_IP_ADDRESS, sharedPreferences.getString(CASHMATIC_IP_ADDRESS, ""));
        editor.putString(CASHMATIC_USERNAME, sharedPreferences.getString(CASHMATIC_USERNAME, ""));
        editor.putString(CASHMATIC_PASSWORD, sharedPreferences.getString(CASHMATIC_PASSWORD, ""));

        editor.putBoolean(ENABLE_PAYMENT_TERMINAL_KEY, sharedPreferences.getBoolean(ENABLE_PAYMENT_TERMINAL_KEY, false));
        editor.putBoolean(ENABLE_LABLE_PRINTER_KEY, sharedPreferences.getBoolean(ENABLE_LABLE_PRINTER_KEY, false));
        editor.putString(LABEL_PRINTER_ADDRESS, sharedPreferences.getString(LABEL_PRINTER_ADDRESS, ""));
        editor.putString(LABEL_PRINTER_PORT, sharedPreferences.getString(LABEL_PRINTER_PORT, ""));

        editor.putString(PRINTER_BARCODE_TYPE, sharedPreferences.getString(PRINTER_BARCODE_TYPE, ""));

        editor.putString(ADS_VIDEO_PATH, sharedPreferences.getString(ADS_VIDEO_PATH, ""));
        editor.putBoolean(ENABLE_SECONDARY_SCREEN, sharedPreferences.getBoolean(ENABLE_SECONDARY_SCREEN, false));
        editor.putString(ADS_VIDEO_NAME, sharedPreferences.getString(ADS_VIDEO_NAME, ""));

        // commit writes to storage synchronously before returning, so the loadSettings call below
        // reads the values just written.
        editor.commit();

        // Loads into the shared Instance, not into this object, which matters if this method is
        // called on another Settings.
        Settings.Instance.loadSettings(context);
    }

    /**
     * Uses the presence of DATA_SOURCE_KEY as the first-run marker, since initializeSettings
     * always writes that key.
     */
    public boolean isNewApp(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return !sharedPreferences.contains(DATA_SOURCE_KEY);
    }

    /**
     * The && skips isEmpty when the flag is false, so a null address before loading is never read.
     * loadSettings sets the address to "" rather than null, so after loading, an enabled printer
     * with no address gives false.
     */
    public boolean canUseLabelPrinter() {
        return isLabelPrinterEnabled && !labelPrinterAddress.isEmpty();
    }
}
