// Replacement for the maker's crash-report client (not available): crashes become JSON files in an outbox, POSTed to the DSN.
package com.obdaro.sentry;

import android.util.Log;

import com.obdaro.sentry.data.SentryEvent;
import com.obdaro.sentry.data.SentryException;
import com.obdaro.sentry.service.SentryExceptionFactory;
import com.obdaro.sentry.utils.InAppRegex;
import com.google.common.collect.Iterables;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Sentry {

    public interface OnCaptureListener {
        void onEventCapture(SentryEvent event);
    }

    public interface ParseThrowableHook {
        SentryException parseThrowable(SentryExceptionFactory factory, Throwable t);
    }

    public static class Config {
        final String dsn;
        final File outbox;
        InAppRegex inApp;
        Gson gson;
        OkHttpClient network;
        OnCaptureListener listener;
        final Map<Class<? extends Throwable>, ParseThrowableHook> hooks = new LinkedHashMap<>();

        public Config(String dsn, File outbox) { this.dsn = dsn; this.outbox = outbox; }

        public Config inAppFilter(InAppRegex inApp) { this.inApp = inApp; return this; }
        public Config gson(Gson gson) { this.gson = gson; return this; }
        public Config network(OkHttpClient network) { this.network = network; return this; }
        public Config captureListener(OnCaptureListener listener) { this.listener = listener; return this; }
        public Config registerParseHook(Class<? extends Throwable> type, ParseThrowableHook hook) { hooks.put(type, hook); return this; }
    }

    private static Config config;

    public static void init(Config config) {
        Sentry.config = config;
    }

    public static void installUncaughtExceptionHandler(Thread thread) {
        // A thread with no handler of its own answers with its ThreadGroup: keep the default handler then.
        Thread.UncaughtExceptionHandler own = thread.getUncaughtExceptionHandler();
        final Thread.UncaughtExceptionHandler previous = own instanceof ThreadGroup ? Thread.getDefaultUncaughtExceptionHandler() : own;
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
                    capture(config, e);
                } finally {
                    if (previous != null) previous.uncaughtException(t, e);
                }
            }
        });
    }

    private static void capture(Config c, Throwable t) {
        SentryExceptionFactory factory = new SentryExceptionFactory(c.inApp);
        SentryException exception = null;
        for (Map.Entry<Class<? extends Throwable>, ParseThrowableHook> hook : c.hooks.entrySet()) {
            if (exception == null && hook.getKey().isInstance(t)) exception = hook.getValue().parseThrowable(factory, t);
        }
        String id = UUID.randomUUID().toString().replace("-", "");
        SentryEvent event = new SentryEvent(id, t.toString(), exception != null ? exception : factory.parseException(t));
        if (c.listener != null) c.listener.onEventCapture(event);
        // http://key@host:port/42 -> http://host:port/api/42/store/
        HttpUrl dsn = HttpUrl.get(c.dsn);
        // The DSN's key is stripped and no `X-Sentry-Auth` header is added. A real Sentry store
        // endpoint requires that key, so only a receiver that accepts unauthenticated POSTs takes
        // these reports.
        HttpUrl store = dsn.newBuilder().username("").password("").query(null)
                .encodedPath("/api/" + Iterables.getLast(dsn.pathSegments()) + "/store/").build();
        File file = new File(c.outbox, id + ".json");
        c.outbox.mkdirs();
        try {
            java.nio.file.Files.write(file.toPath(), c.gson.toJson(event).getBytes(StandardCharsets.UTF_8));
            RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), file);
            try (Response response = c.network.newCall(new Request.Builder().url(store).post(body).build()).execute()) {
                if (response.isSuccessful()) file.delete();
                else Log.w("Sentry", "Report refused with " + response.code() + ", kept " + file);
            }
        } catch (IOException e) {
            Log.w("Sentry", "Report kept " + file, e);
        }
    }
}
