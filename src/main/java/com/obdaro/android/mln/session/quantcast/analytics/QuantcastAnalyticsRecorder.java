/*
 * Forwards activity lifecycle callbacks and events to Quantcast network measurement. Starting an
 * activity opens measurement with the API key given to the constructor and the fixed network code,
 * and stopping an activity closes it. Only QuantcastEvent instances are logged, by their
 * navigation context string. The superclass callbacks run first.
 */
package com.obdaro.android.mln.session.quantcast.analytics;

import android.app.Activity;

import com.obdaro.android.mln.session.events.BaseEventRecorder;
import com.obdaro.android.mln.session.events.Event;
import com.quantcast.measurement.service.QCNetworkMeasurement;

import timber.log.Timber;

public class QuantcastAnalyticsRecorder extends BaseEventRecorder {
    // logger
    private final static String TAG = QuantcastAnalyticsRecorder.class.getSimpleName();

    // quantcast params
    private String mApiKey = "";
    private final String mNetworkCode = "QUANTCAST_NETWORK_CODE";

    public QuantcastAnalyticsRecorder(String api) {
        super();
        mApiKey = api;
        Timber.d("Quantcast is setup.");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);

        Timber.d("onActivityStarted: " + activity.toString());
        // Passes the constructor's key and the network code field, with null for the three
        // optional arguments and false for the flag.
        QCNetworkMeasurement.activityStart(activity, mApiKey, mNetworkCode, null, null, null, false);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);

        Timber.d("onActivityStopped: " + activity.toString());
        QCNetworkMeasurement.activityStop(null, null);
    }

    @Override
    public void onEvent(Event event) {
        // Events of any other type are ignored without logging.
        if (event instanceof QuantcastEvent) {
            Timber.d("onEvent: " + event.toString());
            String eventDescription = ((QuantcastEvent) event).getNavigationContextString();
            QCNetworkMeasurement.logEvent(eventDescription, null, null);
        }
    }
}
