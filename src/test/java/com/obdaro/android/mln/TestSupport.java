package com.obdaro.android.mln;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.frontpage.AppOpenAdActivity;
import com.obdaro.android.mln.frontpage.FrontPageActivity;
import com.obdaro.android.mln.server.StubServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Starts the stand-in server once and runs the main looper until the app's work lands. */
public final class TestSupport {
    private static MockWebServer server;

    private TestSupport() {
    }

    public static synchronized MockWebServer server() throws IOException {
        if (server == null) {
            server = StubServer.start(new File("stubs/server"));
        }
        // Another sandbox's server may have taken the JVM's proxy.
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        return server;
    }

    /** The state the loading screen leaves: categories loaded, loading complete. */
    public static void loadApp() throws IOException {
        server();
        MobileLocalNews.getContentRetriever().loadCategories().toBlocking().first();
        MobileLocalNews.getWeatherModule().loadChannels().toBlocking().first();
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

    /** Runs the main looper for a second, for work that may or may not come. */
    public static void settle() throws Exception {
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The URLs the server was asked for since the last call. */
    public static List<String> drainRequests() throws Exception {
        List<String> urls = new ArrayList<>();
        RecordedRequest request;
        while ((request = server().takeRequest(0, TimeUnit.MILLISECONDS)) != null) {
            urls.add(request.getRequestLine().split(" ")[1]);
        }
        return urls;
    }

    /** The newest intent the activity started, as class and uri. */
    public static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent().getShortClassName() + " " + intent.getSerializableExtra(MlnUriIntents.EXTRA_URI);
    }

    /** Starts the app from its launcher intent; returns the loading screen once it started the next one. */
    public static ActivityController<AppLoadingActivity> launch() throws Exception {
        server();
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        final ActivityController<AppLoadingActivity> loading = Robolectric.buildActivity(AppLoadingActivity.class, launcher).setup();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(loading.get()).peekNextStartedActivity() != null;
            }
        });
        return loading;
    }

    /** The front page as a launch reaches it, the app-open ad closed on the way. */
    public static ActivityController<FrontPageActivity> openFrontPage() throws Exception {
        ShadowActivity loading = shadowOf(launch().get());
        Intent next = loading.getNextStartedActivity();
        if (next.getComponent().getClassName().equals(AppOpenAdActivity.class.getName())) {
            loading.receiveResult(next, Activity.RESULT_OK, null);
            next = loading.getNextStartedActivity();
        }
        return Robolectric.buildActivity(FrontPageActivity.class, next).setup();
    }
}
