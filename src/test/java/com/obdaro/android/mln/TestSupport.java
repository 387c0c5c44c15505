package com.obdaro.android.mln;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.MockWebServer;

/** Starts the stand-in server once and runs the main looper until the app's work lands. */
public final class TestSupport {
    private static MockWebServer server;

    private TestSupport() {
    }

    public static synchronized MockWebServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(new File("stubs/server"));
        }
        return server;
    }

    /** The state the loading screen leaves: categories loaded, loading complete. */
    public static void loadApp() throws IOException {
        server();
        MobileLocalNews.getContentRetriever().loadCategories().toBlocking().first();
        MobileLocalNews.setLoadingComplete(true);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            Thread.sleep(20);
        }
    }
}
