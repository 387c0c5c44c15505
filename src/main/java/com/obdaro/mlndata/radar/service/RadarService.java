/*
 * Resolves each RadarLayer to its JSON file under the server URL and parses that file as a
 * RadarLayerSequence through OkNetwork.
 */
package com.obdaro.mlndata.radar.service;

import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.radar.layer.RadarLayerSequence;

import okhttp3.HttpUrl;

import rx.Observable;

/** Each layer's sequence from the server (radar/LAYER.json), fetched on the IO scheduler. */
public class RadarService {
    private final OkNetwork network;
    private final HttpUrl server;

    public RadarService(OkNetwork network, String serverUrl) {
        this.network = network;
        this.server = HttpUrl.get(serverUrl);
    }

    public Observable<RadarLayerSequence> getRadarSequence(RadarLayer layer) {
        // name() gives the constant exactly as declared, so TEMP fetches "radar/TEMP.json",
        // resolved relative to the server URL's path.
        return network.getJson(server.resolve("radar/" + layer.name() + ".json").toString(), RadarLayerSequence.class);
    }
}
