package com.obdaro.mlndata.radar.service;

import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.radar.layer.RadarLayerSequence;

import okhttp3.HttpUrl;
import okhttp3.Response;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/** Each layer's sequence from the server (radar/LAYER.json), fetched on the IO scheduler. */
public class RadarService {
    private final OkNetwork network;
    private final HttpUrl server;

    public RadarService(OkNetwork network, String serverUrl) {
        this.network = network;
        this.server = HttpUrl.get(serverUrl);
    }

    public Observable<RadarLayerSequence> getRadarSequence(RadarLayer layer) {
        return network.getUrl(server.resolve("radar/" + layer.name() + ".json").toString())
                .map(new Func1<Response, RadarLayerSequence>() {
                    @Override
                    public RadarLayerSequence call(Response response) {
                        try (Response body = response) {
                            return DataUtils.gson().fromJson(body.body().charStream(), RadarLayerSequence.class);
                        }
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
