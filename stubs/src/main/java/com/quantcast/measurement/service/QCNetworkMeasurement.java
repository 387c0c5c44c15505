// Stand-in for the Quantcast analytics SDK (not served): sends nothing, logs what it is told.
package com.quantcast.measurement.service;

import android.app.Activity;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public class QCNetworkMeasurement {
    private static final List<String> log = new ArrayList<>();

    public static synchronized void activityStart(Activity activity, String apiKey, String networkCode, String userId,
            String[] labels, String[] networkLabels, boolean directedAtKids) {
        log.add("start " + activity.getClass().getSimpleName());
    }

    public static synchronized void activityStop(String[] labels, String[] networkLabels) {
        log.add("stop");
    }

    public static synchronized void logEvent(String name, String[] labels, String[] networkLabels) {
        log.add("event " + name);
    }

    // "start MyActivity", "stop", "event Front Page", oldest first.
    public static synchronized ImmutableList<String> getLog() {
        return ImmutableList.copyOf(log);
    }
}
