package com.obdaro.mlndata.content;

/** Anything whose articles come from one feed on the content server. */
public interface FeedPathProvider {
    String getFeedPath();
}
