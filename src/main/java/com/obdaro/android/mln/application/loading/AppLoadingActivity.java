/*
 * Starts four loads at once and waits for all of them. Categories and weather channels are
 * required, while a failed tablet logo or app-open ad just becomes null. Once all have emitted,
 * the loaded flag is set and the ad, if one came, is shown for a result; either way the front page
 * follows and this screen finishes. A failure in a required load only shows the load-failed
 * message. The elapsed load time is kept in a static and read once through getElapsedMs.
 */
package com.obdaro.android.mln.application.loading;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.HTMLAdagogoAd;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.frontpage.AppOpenAdActivity;
import com.obdaro.android.mln.frontpage.FrontPageActivity;
import com.obdaro.mlndata.channels.weather.WeatherContentChannel;
import com.obdaro.mlndata.content.Category;

import java.io.File;
import java.util.List;

import okhttp3.HttpUrl;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func4;

import timber.log.Timber;

/** Launcher: loads the app's data and the app-open ad, shows the ad if any, then the front page. */
public class AppLoadingActivity extends MLNBaseActivity {
    /**
     * The request code that identifies the ad screen's result in onActivityResult.
     */
    private static final int REQUEST_APP_OPEN_AD = 1;
    /**
     * Static, so the value outlives this activity; -1 means there is no unread measurement.
     */
    private static long loadStartMs = -1;
    private Subscription subscription;

    /** Ms since the last load began, reported once; -1 otherwise. */
    public static long getElapsedMs() {
        // For example, if the load began at 10000 ms of uptime and this runs at 12500, it returns
        // 2500; the reset makes a second call return -1.
        long elapsed = loadStartMs < 0 ? -1 : SystemClock.elapsedRealtime() - loadStartMs;
        loadStartMs = -1;
        return elapsed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loading);
        final TextView message = (TextView) findViewById(R.id.message);
        loadStartMs = SystemClock.elapsedRealtime();
        String adUrl = HttpUrl.get(getString(R.string.server_url)).resolve("ads/app_open.json").toString();
        // zip emits once each source has emitted. The combiner keeps only the ad and drops the
        // other three results.
        subscription = Observable.zip(
                MobileLocalNews.getContentRetriever().loadCategories(),
                MobileLocalNews.getWeatherModule().loadChannels(),
                MobileLocalNews.getCoreImageUtils().cacheTabletLogo().onErrorReturn(AppLoadingActivity.<File>none("logo")),
                MobileLocalNews.getNetworkService().<HTMLAdagogoAd>getJson(adUrl, HTMLAdagogoAd.class)
                        .onErrorReturn(AppLoadingActivity.<HTMLAdagogoAd>none("app-open ad")),
                new Func4<List<Category>, List<WeatherContentChannel>, File, HTMLAdagogoAd, HTMLAdagogoAd>() {
                    @Override
                    public HTMLAdagogoAd call(List<Category> categories, List<WeatherContentChannel> channels, File logo, HTMLAdagogoAd ad) {
                        return ad;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HTMLAdagogoAd>() {
                    @Override
                    public void call(HTMLAdagogoAd ad) {
                        // Set before any navigation, so the content screens started next find the
                        // app loaded.
                        MobileLocalNews.setLoadingComplete(true);
                        // A null ad means none was fetched or its fetch failed.
                        if (ad == null) {
                            openFrontPage();
                        } else {
                            startActivityForResult(AppOpenAdActivity.newIntent(AppLoadingActivity.this, ad), REQUEST_APP_OPEN_AD);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Loading failed");
                        message.setText(R.string.load_failed);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the ad screen, including a back press, leads to the front page.
        if (requestCode == REQUEST_APP_OPEN_AD) {
            openFrontPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops delivery once the screen is gone, so a late result starts nothing.
        subscription.unsubscribe();
    }

    private void openFrontPage() {
        startActivity(FrontPageActivity.newIntent(this));
        finish();
    }

    /** What is optional in the load: its failure leaves it out. */
    private static <T> Func1<Throwable, T> none(final String what) {
        return new Func1<Throwable, T>() {
            @Override
            public T call(Throwable throwable) {
                Timber.w(throwable, "Loading without the %s", what);
                // Null passes through zip here, and the subscriber reads it as missing.
                return null;
            }
        };
    }
}
