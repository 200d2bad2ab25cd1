package com.example.bbc.adapters;

import com.example.bbc.dataModels.DiningTable;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Locale;

public class DiningTablesAdapter {

    /**
     * Time since the table's OrderStartTime (ISO local date-time read in the device zone) as mm:ss,
     * or h:mm:ss from one hour on; "" when the start time does not parse.
     */
    public static String getTimeSinceOrder(DiningTable table) {
        // An OrderStartTime of null, blank or not ISO also lands in the catch, since trim or parse
        // then throws.
        long startMillis;
        try {
            startMillis = LocalDateTime.parse(table.OrderStartTime.trim())
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        } catch (Exception ignored) {
            return "";
        }
        // A start in the future gives 0, so "00:00" and never a negative time. 3725 s gives
        // "1:02:05"; 125 s gives "02:05".
        long totalSeconds = Math.max(0, System.currentTimeMillis() - startMillis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
