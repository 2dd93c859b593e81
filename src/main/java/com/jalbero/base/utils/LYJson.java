/*
 * Parses JSON text with one shared Gson instance, into a single object or into a list.
 */
package com.jalbero.base.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LYJson {
    private static final Gson GSON = new Gson();

    /** A mutable list; empty when the text can't be parsed. */
    public static <T> List<T> parseArray(String json, Class<T[]> arrayClass) {
        try {
            // Gson returns null for null or empty text, and that case falls through to the empty
            // list just like a parse error.
            T[] items = GSON.fromJson(json, arrayClass);
            // Copying into an ArrayList matters because Arrays.asList is fixed-size and would
            // reject add or remove.
            if (items != null) return new ArrayList<>(Arrays.asList(items));
        } catch (RuntimeException e) {
            LYLog.d("LYJson", "parseArray: " + e);
        }
        return new ArrayList<>();
    }

    public static <T> T parseObject(String json, Class<T> type) {
        // Unlike parseArray, malformed text here throws Gson's exception to the caller, and null
        // or empty text returns null.
        return GSON.fromJson(json, type);
    }
}
