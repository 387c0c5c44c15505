/*
 * Application subclass whose onCreate builds one OkHttp client and network wrapper and shares them
 * with the content retriever, image utils, weather module and Sentry setup. It then wires the
 * analytics recorders into the activity lifecycle and the session. Static getters hand these
 * objects out; they hold null until onCreate has run, which Android does before any activity
 * starts. The loadingComplete flag is reset at each process start, so content screens can detect a
 * fresh process and route back through the loading screen.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.images.CoreImageUtils;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.doapp.analytics.DebugEventRecorder;
import com.obdaro.android.mln.session.quantcast.analytics.QuantcastAnalyticsRecorder;
import com.obdaro.android.mln.session.sentry.SentryManager;
import com.obdaro.mlndata.content.ContentRetriever;
import com.obdaro.mlndata.network.OkNetwork;

import java.io.File;

import okhttp3.OkHttpClient;

import timber.log.Timber;

/** Builds the app's singletons and hands them out. */
public class MobileLocalNews extends Application {
    private static MobileLocalNews instance;
    private static OkNetwork network;
    private static ContentRetriever contentRetriever;
    private static PushModule pushModule;
    private static CoreImageUtils coreImageUtils;
    private static WeatherModule weatherModule;
    /**
     * Volatile, so a write on one thread is seen by reads on another.
     */
    private static volatile boolean loadingComplete;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new process always starts unloaded, even when the system restores a content screen
        // directly.
        loadingComplete = false;
        Timber.plant(new Timber.DebugTree());
        OkHttpClient client = new OkHttpClient();
        network = new OkNetwork(client);
        // All three take the same server_url resource as their base address.
        contentRetriever = new ContentRetriever(network, getString(R.string.server_url));
        coreImageUtils = new CoreImageUtils(this, network, getString(R.string.server_url));
        weatherModule = new WeatherModule(this, network, getString(R.string.server_url));
        pushModule = new PushModule(getResources().getBoolean(R.bool.supports_push));
        DebugEventRecorder debugRecorder = new DebugEventRecorder();
        QuantcastAnalyticsRecorder quantcastRecorder = new QuantcastAnalyticsRecorder(getString(R.string.quantcast_api_key));
        // Both recorders receive callbacks for every activity; the debug recorder also serves as
        // Sentry's session logger below.
        registerActivityLifecycleCallbacks(debugRecorder);
        registerActivityLifecycleCallbacks(quantcastRecorder);
        MLNSession.setEventRecorders(debugRecorder, quantcastRecorder);
        SentryManager.setSessionLogger(debugRecorder);
        // Crash reports queue in an outbox directory in app storage and are sent through the
        // shared client.
        SentryManager.configureSentry(getString(R.string.sentry_dsn), new File(getFilesDir(), "sentry-outbox"), client);
    }

    public static OkNetwork getNetworkService() {
        return network;
    }

    public static ContentRetriever getContentRetriever() {
        return contentRetriever;
    }

    public static CoreImageUtils getCoreImageUtils() {
        return coreImageUtils;
    }

    public static PushModule getPushModule() {
        return pushModule;
    }

    public static WeatherModule getWeatherModule() {
        return weatherModule;
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        // The default preference store, shared by the settings, the first-run question, the
        // weather state and the channel manager.
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getAppId() {
        // Relies on the instance set in onCreate.
        return instance.getString(R.string.app_id);
    }

    public static boolean isLoadingComplete() {
        return loadingComplete;
    }

    public static void setLoadingComplete(boolean complete) {
        loadingComplete = complete;
    }
}
