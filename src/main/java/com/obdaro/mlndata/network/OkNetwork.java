package com.obdaro.mlndata.network;

import com.obdaro.android.tools.data.DataUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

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

    /** The body parsed as JSON of the given type, fetched on the IO scheduler. */
    public <T> Observable<T> getJson(String url, final Type type) {
        return getUrl(url)
                .map(new Func1<Response, T>() {
                    @Override
                    public T call(Response response) {
                        try (Response body = response) {
                            return DataUtils.gson().fromJson(body.body().charStream(), type);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
