/*
 * Ad data read from the ad server's JSON: the creative's HTML plus an impression URL that shown()
 * requests. Because it is Serializable, an ad can be placed in intent extras.
 */
package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdaro.android.mln.application.MobileLocalNews;

import java.io.Serializable;

import okhttp3.Response;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/** An HTML ad served by the ad server, with the URL that counts its impressions. */
public class HTMLAdagogoAd implements Serializable {
    private HTMLAdCreative creative;
    private String impressionUrl;

    public HTMLAdCreative getCreative() {
        return creative;
    }

    /** Reports the impression. */
    public void shown(Context context) {
        // The GET of the impression URL runs on the io scheduler, off the caller's thread. The
        // returned Subscription is not kept, so the request cannot be cancelled.
        MobileLocalNews.getNetworkService().getUrl(impressionUrl)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // Only the fact of the request matters, so the body is never read; closing
                        // the response releases its connection.
                        response.close();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed report is only logged; there is no retry.
                        Timber.e(throwable, "Impression not reported");
                    }
                });
    }

    /**
     * Opens the given url with any app that handles ACTION_VIEW; the ad's own fields play no part.
     */
    public Intent getClickIntent(Context context, String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
