/*
 * Encodes a kitchen status and an optional text payload into one notes string, and parses such a
 * string back. The format is the status word; for READY, the time in milliseconds comes next; then
 * the payload, with all parts separated by '|'. A status with no payload is written as the word
 * alone, except that READY always keeps its time. parse accepts the status word in any case and
 * treats null, blank or unrecognised text as NEW, keeping unrecognised text whole as the payload.
 */
package com.example.bbc.ipos.selforder;

public final class SelfOrderKitchenStatus {

    public enum Status {
        NEW,
        PREPARING,
        READY
    }

    public static final class ParsedStatus {
        public final Status status;
        public final String payload;
        /**
         * -1 when the time is unknown or the status is not READY.
         */
        public final long readyAtMillis;

        ParsedStatus(Status status, String payload, long readyAtMillis) {
            this.status = status;
            this.payload = payload;
            this.readyAtMillis = readyAtMillis;
        }
    }

    private SelfOrderKitchenStatus() {
    }

    public static String buildNewNotes(String payload) {
        // Blank payloads are dropped, so buildNewNotes(" ") gives "NEW".
        return buildNotes(Status.NEW, payload, -1L);
    }

    public static String buildPreparingNotes(String payload) {
        return buildNotes(Status.PREPARING, payload, -1L);
    }

    public static String buildReadyNotes(String payload, long readyAtMillis) {
        return buildNotes(Status.READY, payload, readyAtMillis);
    }

    public static ParsedStatus parse(String notes) {
        if (notes == null || notes.trim().isEmpty()) {
            return new ParsedStatus(Status.NEW, null, -1L);
        }

        String trimmed = notes.trim();
        // Limit 3 keeps any further '|' inside a READY payload: "READY|1000|a|b" splits into
        // READY, 1000 and a|b.
        String[] parts = trimmed.split("\\|", 3);
        String head = parts[0].trim();

        if ("READY".equalsIgnoreCase(head)) {
            long readyAtMillis = -1L;
            if (parts.length >= 2) {
                try {
                    // The part is not trimmed, so "READY| 1000" fails to parse; any missing or
                    // unparsable time leaves -1.
                    readyAtMillis = Long.parseLong(parts[1]);
                } catch (Exception ignored) {
                }
            }

            String payload = parts.length >= 3 ? emptyToNull(parts[2]) : null;
            return new ParsedStatus(Status.READY, payload, readyAtMillis);
        }

        if ("PREPARING".equalsIgnoreCase(head)) {
            // Everything after the first '|' is the payload, so one holding '|' stays whole.
            String payload = parts.length >= 2 ? emptyToNull(trimmed.split("\\|", 2)[1]) : null;
            return new ParsedStatus(Status.PREPARING, payload, -1L);
        }

        if ("NEW".equalsIgnoreCase(head)) {
            String payload = parts.length >= 2 ? emptyToNull(trimmed.split("\\|", 2)[1]) : null;
            return new ParsedStatus(Status.NEW, payload, -1L);
        }

        // Text without a known status word, e.g. "extra cheese", becomes NEW with the whole
        // trimmed text as its payload.
        return new ParsedStatus(Status.NEW, trimmed, -1L);
    }

    private static String buildNotes(Status status, String payload, long readyAtMillis) {
        // The payload is trimmed, and an empty result counts as no payload.
        String safePayload = emptyToNull(payload);

        if (status == Status.READY) {
            if (safePayload == null) {
                return "READY|" + readyAtMillis;
            }

            return "READY|" + readyAtMillis + "|" + safePayload;
        }

        if (status == Status.PREPARING) {
            if (safePayload == null) {
                return "PREPARING";
            }

            return "PREPARING|" + safePayload;
        }

        if (safePayload == null) {
            return "NEW";
        }

        return "NEW|" + safePayload;
    }

    private static String emptyToNull(String value) {
        if (value == null) {
            return null;
        }

        String trimmed = value.trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
