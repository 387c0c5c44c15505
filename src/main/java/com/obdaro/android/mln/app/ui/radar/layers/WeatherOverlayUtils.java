package com.obdaro.android.mln.app.ui.radar.layers;

import com.obdaro.mlndata.radar.layer.RadarLayerSequence;

public final class WeatherOverlayUtils {
    private WeatherOverlayUtils() {
    }

    /** The step's tile overlay; an empty one for a null step. */
    public static WeatherTileOverlay convertStepToOverlay(RadarLayerSequence.RadarLayerStep step) {
        return new WeatherTileOverlay(step == null ? null : step.getUrl());
    }
}
