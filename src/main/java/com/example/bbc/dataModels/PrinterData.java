package com.example.bbc.dataModels;

/**
 * Receipt printer models offered in settings. Every entry ends in " series" (SettingsFragment cuts
 * those 7 characters off to match discovered printer names, first match wins, so a longer model
 * name comes before its prefix). fonts has one row per series, in the same order.
 */
public class PrinterData {

    /**
     * Holds 21 entries, and fonts must have 21 rows, matched by index.
     */
    public static final String[] series = {
            "TM-m10 series", "TM-m30II series", "TM-m30 series", "TM-m50 series",
            "TM-P20 series", "TM-P60II series", "TM-P60 series", "TM-P80 series",
            "TM-T20 series", "TM-T70 series", "TM-T81 series", "TM-T82 series",
            "TM-T83III series", "TM-T83 series", "TM-T88 series", "TM-T90KP series", "TM-T90 series",
            "TM-U220 series", "TM-U330 series", "TM-L90 series", "TM-H6000 series"
    };

    /**
     * Rows share these arrays, so changing one element changes every series that uses it.
     */
    private static final String[] AB = {"FONT_A", "FONT_B"};
    private static final String[] ABC = {"FONT_A", "FONT_B", "FONT_C"};

    /**
     * Adding or reordering a series needs the same change here at the same index.
     */
    public static final String[][] fonts = {
            AB, AB, AB, AB,
            ABC, ABC, ABC, AB,
            AB, AB, AB, AB,
            AB, AB, AB, AB, AB,
            AB, AB, AB, AB
    };
}
