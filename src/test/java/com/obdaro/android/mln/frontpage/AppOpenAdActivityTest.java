/*
 * Robolectric tests of the app-open ad screen. `openAd` launches the app through `TestSupport`,
 * takes the activity the launch started next and builds `AppOpenAdActivity` from that intent.
 * `webView` digs the `WebView` out of the ad frame. The tests check three things: the creative is
 * shown, the screen view is logged and an impression request goes out; close, back and an ad-less
 * intent give the expected results; and a link in the ad leaves the app as a view intent.
 */
package com.obdaro.android.mln.frontpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.ads.adagogo.web.VideoEnabledWebView;
import com.quantcast.measurement.service.QCNetworkMeasurement;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppOpenAdActivityTest {

    /** The ad screen as the loading screen starts it. */
    private static AppOpenAdActivity openAd() throws Exception {
        // The launch is expected to have started the ad screen. Reusing that exact intent matters:
        // a bare intent with no extras yields no ad, as `closeBackAndMissingAdResults` shows.
        Intent intent = shadowOf(TestSupport.launch().get()).getNextStartedActivity();
        // `setup()` runs create, start, post-create, resume and visible, so the layout and the
        // `WebView` content exist when this returns.
        return Robolectric.buildActivity(AppOpenAdActivity.class, intent).setup().get();
    }

    private static WebView webView(AppOpenAdActivity activity) {
        // The ad frame must stay a `VideoEnabledWebView`; the cast throws `ClassCastException` if
        // the layout gives that id to another view type.
        return ((VideoEnabledWebView) activity.findViewById(R.id.adFrame)).getContainedWebView();
    }

    @Test
    public void showsCreativeAndRecordsView() throws Exception {
        // This drain's result is ignored. It empties earlier requests so that the drain after
        // `settle()` reflects what the ad screen sent.
        TestSupport.drainRequests();
        AppOpenAdActivity activity = openAd();
        // The creative is loaded as inline data with a base URL, not by URL, so the shadow's last
        // `loadDataWithBaseURL` call holds its HTML.
        assertTrue(shadowOf(webView(activity)).getLastLoadDataWithBaseURL().data.contains("Spring Sale at Main Street Hardware"));
        assertEquals("event screen/App Open Ad", Iterables.getLast(QCNetworkMeasurement.getLog()));
        // The impression request is only expected after settling, so it is not sent synchronously
        // during setup.
        TestSupport.settle();
        assertTrue(TestSupport.drainRequests().contains("http://server.newsapp.example/ads/impression"));
    }

    @Test
    public void closeBackAndMissingAdResults() throws Exception {
        AppOpenAdActivity activity = openAd();
        activity.findViewById(R.id.close).performClick();
        TestSupport.settle();
        // Close finishes the screen with `RESULT_OK`, which is the same result an ad-less intent
        // gives below.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        activity = openAd();
        // Back is the one path here that reports `RESULT_CANCELED`.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity = Robolectric.buildActivity(AppOpenAdActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppOpenAdActivity.class)).setup().get();
        // With no ad in the intent the screen sets `RESULT_OK` at once and never inflates the
        // close button, hence the null lookup.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(activity.findViewById(R.id.close));
    }

    @Test
    public void linkInAdStartsClickIntent() throws Exception {
        AppOpenAdActivity activity = openAd();
        WebView webView = webView(activity);
        // A true return means the client took the URL over rather than letting the `WebView`
        // navigate; the started view intent carries the same URL.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://hardware.example/sale"));
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("http://hardware.example/sale", click.getDataString());
    }
}
