/*
 * Logs in to a Cashmatic cash machine by POSTing the username and password as JSON, and stores the
 * session token from the answer. isLoggedIn only reports whether some Login has stored a token.
 */
package com.example.bbc.utility;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Cashmatic cash machine REST API at url ("http(s)://host:port"). */
public class CashmaticTerminal {

    static final String LOGIN_PATH = "/api/user/login";

    private final String username;
    private final String password;
    private final String url;
    /**
     * Null until a Login succeeds; a failed Login leaves any earlier token in place.
     */
    private String token;

    public CashmaticTerminal(String username, String password, String url) {
        this.username = username;
        this.password = password;
        this.url = url;
    }

    /** Blocking: POSTs the credentials as JSON and keeps the session token of the answer. */
    public void Login(Context context) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + LOGIN_PATH).openConnection();
        try {
            // Connecting and reading each wait at most 10 s.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            JsonObject body = new JsonObject();
            body.addProperty("username", username);
            body.addProperty("password", password);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Reading the code sends the request. Anything but 200, even another 2xx, counts as a
            // failed login.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("Cashmatic login failed: HTTP " + code);
            try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // The body must be a JSON object with a string "token"; a missing token throws,
                // and the field is set only after parsing succeeds.
                token = JsonParser.parseReader(in).getAsJsonObject().get("token").getAsString();
            }
        } finally {
            // Runs on success and after any exception above.
            connection.disconnect();
        }
    }

    public boolean isLoggedIn() {
        return token != null;
    }
}
