/*
 * Robolectric tests of session reporting. The first test checks which lifecycle and session events
 * end up in the `QCNetworkMeasurement` log. The second test uses `crash` to hand a throwable
 * straight to the main thread's uncaught-exception handler, then waits for the report POSTed to
 * the test server and parses it as JSON. It checks tags, release, user id, the exception list
 * flattened by `types`, and the extra session-log and weather-channel fields.
 */
package com.obdaro.android.mln.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Looper;

import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.app.activity.SettingsActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.session.events.Event;
import com.quantcast.measurement.service.QCNetworkMeasurement;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import okhttp3.mockwebserver.RecordedRequest;

import rx.exceptions.CompositeException;

@RunWith(RobolectricTestRunner.class)
public class SessionReportingTest {

    @Test
    public void activityStartStopAndQuantcastEventsReachQuantcastOnly() {
        // Only entries added after this point are compared, because the log read through the
        // static `getLog()` may already hold entries from earlier work.
        int before = QCNetworkMeasurement.getLog().size();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Pause and stop are both driven, yet the expected log holds a single stop entry, so pause
        // adds nothing to it.
        controller.pause().stop();
        MLNSession session = MLNSession.getExistingInstance(controller.get());
        session.recordEvent(session.getEventFactory().createFrontPageViewEvent());
        session.recordEvent(new Event(Event.EVENT, "Not measured"));
        List<String> log = QCNetworkMeasurement.getLog();
        // A plain `Event` built here is missing from the log, while the factory-made front page
        // event is present: only measured events reach it.
        assertEquals(ImmutableList.of("start SettingsActivity", "stop", "event screen/Front Page"), log.subList(before, log.size()));
    }

    /** Crashes the main thread and returns the report the crash client posted. */
    private static JsonObject crash(Throwable throwable) throws Exception {
        Thread main = Looper.getMainLooper().getThread();
        // The handler is called directly, so the thread keeps running; the handler the app
        // installed on the main thread receives the throwable.
        main.getUncaughtExceptionHandler().uncaughtException(main, throwable);
        RecordedRequest request;
        do {
            // `takeRequest` blocks until a request arrives. GETs for app content are skipped, and
            // the loop waits for ever if no POST comes.
            request = TestSupport.server().takeRequest();
        } while (!request.getMethod().equals("POST"));
        // A proxied request names its whole URL in the request line, so the second token is the
        // absolute store URL.
        assertEquals("http://sentry.newsapp.example/api/42/store/", request.getRequestLine().split(" ")[1]);
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static String types(JsonObject report) {
        StringBuilder types = new StringBuilder();
        for (com.google.gson.JsonElement value : report.getAsJsonObject("exception").getAsJsonArray("values")) {
            JsonObject object = value.getAsJsonObject();
            // A labelled entry reads like `IllegalArgumentException[0]`; an entry without a label
            // adds only its type. Each entry is followed by a space.
            types.append(object.get("type").getAsString()).append(object.has("label") ? object.get("label").getAsString() : "").append(' ');
        }
        // `trim` drops the space left after the last entry.
        return types.toString().trim();
    }

    @Test
    public void crashReportCarriesTagsSessionLogAndWeather() throws Exception {
        // Data is loaded so that `getCategories().get(1)` exists; that category is the one named
        // Sports in the events below.
        TestSupport.loadApp();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        MLNSession session = MLNSession.getExistingInstance(controller.get());
        session.recordEvent(session.getEventFactory().createFrontPageViewEvent());
        session.recordEvent(session.getEventFactory().createCategoryOpenEvent(MobileLocalNews.getContentRetriever().getCategories().get(1)));
        // The pause becomes the newest activity entry, which is why index 0 ends with pause and
        // index 1 ends with resume.
        controller.pause();

        JsonObject report = crash(new IllegalStateException("boom"));
        assertEquals("1850", report.getAsJsonObject("tags").get("AppId").getAsString());
        assertEquals("noToolNoReveal", report.getAsJsonObject("tags").get("BuildFlavor").getAsString());
        assertEquals("v4.18.0.6", report.get("release").getAsString());
        // The user id comes from `Build.DISPLAY`, not from any account.
        assertEquals(Build.DISPLAY, report.getAsJsonObject("user").get("id").getAsString());
        assertEquals("IllegalStateException", types(report));
        JsonObject extra = report.getAsJsonObject("extra");
        JsonArray activity = extra.getAsJsonArray("Activity");
        assertTrue(activity.get(0).getAsString().endsWith("SettingsActivity (pause)"));
        assertTrue(activity.get(1).getAsString().endsWith("SettingsActivity (resume)"));
        assertTrue(extra.getAsJsonArray("Screen").get(0).getAsString().endsWith("Front Page"));
        assertTrue(extra.getAsJsonArray("Events").get(0).getAsString().endsWith("Category Open: Sports"));
        // Weather fields: the selected channel id, the detected channel as name with its id in
        // parentheses, and all three saved channels.
        assertEquals("wx1", extra.get("SelectedChannelId").getAsString());
        assertEquals("River City (wx1)", extra.get("DetectedChannel").getAsString());
        assertEquals(3, extra.getAsJsonArray("UserChannels").size());

        // A composite: itself, then each inner exception by index, each followed by its causes.
        report = crash(new CompositeException(new IllegalArgumentException("a"),
                new IllegalStateException("b", new NullPointerException("c"))));
        // Only the composite's direct members get an index label. The `NullPointerException`
        // follows unlabelled as the cause of member 1.
        assertEquals("CompositeException IllegalArgumentException[0] IllegalStateException[1] NullPointerException", types(report));
    }
}
