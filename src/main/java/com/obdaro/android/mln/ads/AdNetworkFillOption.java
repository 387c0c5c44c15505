package com.obdaro.android.mln.ads;

/** Which ad network fills a screen's banners; this build places none. */
public enum AdNetworkFillOption {
    NONE
}
