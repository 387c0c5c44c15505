package com.obdaro.mlndata.radar.layer;

import java.util.List;

public class RadarLayerSequence {
    private List<RadarLayerStep> steps;

    public List<RadarLayerStep> getSteps() {
        return steps;
    }

    /** A time (epoch seconds) and its tile URL template with {x}, {y} and {z}; steps run oldest first. */
    public static class RadarLayerStep {
        private long time;
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
