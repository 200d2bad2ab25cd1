/*
 * Deserializes JSON into the given class with one shared Gson, reporting Gson parse failures as
 * org.json JSONException with the same message.
 */
package com.example.bbc.utility;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import org.json.JSONException;

public class Parser<T> {

    private static final Gson gson = new Gson();

    public T parse(String json, Class<T> type) throws JSONException {
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }
}
