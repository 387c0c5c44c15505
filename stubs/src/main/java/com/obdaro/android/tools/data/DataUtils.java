// Stand-in for the maker's tools library (not available): the one shared Gson.
package com.obdaro.android.tools.data;

import com.google.gson.Gson;

public final class DataUtils {
    private static final Gson GSON = new Gson();

    private DataUtils() {
    }

    public static Gson gson() {
        return GSON;
    }
}
