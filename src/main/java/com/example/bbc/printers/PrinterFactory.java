package com.example.bbc.printers;

import android.content.Context;

import com.example.bbc.interfaces.Printer;
import com.example.bbc.modules.Settings;

public class PrinterFactory {

    /**
     * The printer configured in Settings: printerType 0 is the fiscal printer, 1 the non-fiscal one.
     * Null when printing is disabled or no address is set.
     */
    public static Printer getPrinter(Context context) {
        Settings s = Settings.Instance;
        // Callers must handle null: printing is disabled or no address is set.
        if (!s.isPrinterEnabled || s.printerAddress == null || s.printerAddress.isEmpty())
            return null;
        // A null printerType or any value but 1 gives the fiscal printer, which reads the address
        // from Settings itself.
        if (s.printerType != null && s.printerType == 1)
            return new EpsonNonFiscalPrinter(context, s.printerAddress, s.printerSeries);
        return new EpsonFiscalPrinter();
    }
}
