package com.melvarix.fallame.fallameandroid.util;

import com.google.gson.Gson;

/**
 * The one Gson used for every request and response. Fields bind by their Java names unless
 * annotated, and dates are read from ISO-8601 strings.
 */
public final class MapperUtil {

    /**
     * Built once and shared, since a built Gson can be used from any thread.
     */
    private static final Gson GSON = new Gson();

    private MapperUtil() {
    }

    public static Gson gson() {
        return GSON;
    }
}
