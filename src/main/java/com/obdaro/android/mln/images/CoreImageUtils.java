/*
 * Loads images over the shared network client and turns the responses into files or bitmaps, with
 * the network work subscribed on the IO scheduler. The tablet logo has a fixed cache file and a
 * fixed url resolved against the server url. As a result, cacheTabletLogo writes the same file
 * that getTabletLogoFromCache later decodes. Article images are decoded straight from the response
 * stream and are not cached here.
 */
package com.obdaro.android.mln.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obdaro.mlndata.network.OkNetwork;
import com.google.common.base.Optional;

import java.io.File;
import java.util.concurrent.Callable;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okio.Okio;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** The tablet logo, cached on disk by the loading screen, and article images. */
public class CoreImageUtils {
    private final OkNetwork network;
    private final File logoFile;
    private final String logoUrl;

    public CoreImageUtils(Context context, OkNetwork network, String serverUrl) {
        this.network = network;
        this.logoFile = new File(context.getCacheDir(), "tablet_logo.png");
        // Resolved relative to the server url: a base path ending in "/api/" puts the logo at
        // "/api/images/tablet_logo.png", while a base without a trailing slash has its last
        // segment replaced.
        this.logoUrl = HttpUrl.get(serverUrl).resolve("images/tablet_logo.png").toString();
    }

    /** Downloads the logo into the cache file. */
    public Observable<File> cacheTabletLogo() {
        return network.getUrl(logoUrl)
                .map(new Func1<Response, File>() {
                    @Override
                    public File call(Response response) {
                        // try-with-resources closes the response once the body has been copied,
                        // and also when the copy fails.
                        try (Response body = response) {
                            Okio.buffer(Okio.sink(logoFile)).writeAll(body.body().source());
                            return logoFile;
                        } catch (Exception e) {
                            // Wrapped because Func1 cannot throw checked exceptions; Rx passes the
                            // RuntimeException to the subscriber's error callback.
                            throw new RuntimeException(e);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /** The cached logo; absent when none was cached. */
    public Observable<Optional<Bitmap>> getTabletLogoFromCache() {
        // There is no subscribeOn here, so the file read and decode run on whichever thread
        // subscribes.
        return Observable.fromCallable(new Callable<Optional<Bitmap>>() {
            @Override
            public Optional<Bitmap> call() {
                // Absent when the file does not exist, and also when decodeFile returns null, as
                // it does for data that is not a decodable image.
                return Optional.fromNullable(logoFile.isFile() ? BitmapFactory.decodeFile(logoFile.getPath()) : null);
            }
        });
    }

    public Observable<Bitmap> getImage(String url) {
        return network.getUrl(url)
                .map(new Func1<Response, Bitmap>() {
                    @Override
                    public Bitmap call(Response response) {
                        try (Response body = response) {
                            // decodeStream returns null for data it cannot decode, and that null
                            // is what gets emitted.
                            return BitmapFactory.decodeStream(body.body().byteStream());
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
