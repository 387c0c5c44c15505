package com.obdaro.mlndata.network;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;

/** The app's one HTTP client. */
public class OkNetwork {
    private final OkHttpClient client;

    public OkNetwork(OkHttpClient client) {
        this.client = client;
    }

    /** Emits the response on success; a failed call or a non-2xx status is an error. */
    public Observable<Response> getUrl(final String url) {
        return Observable.fromCallable(new Callable<Response>() {
            @Override
            public Response call() throws Exception {
                Response response = client.newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code() + " for " + url);
                }
                return response;
            }
        });
    }
}
