/*
 * Wraps one AdagogoWebView that the constructor creates and stretches to fill the frame. Callers
 * reach that same view through getContainedWebView.
 */
package com.obdaro.android.mln.ads.adagogo.web;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The frame that holds an ad's web view. */
public class VideoEnabledWebView extends FrameLayout {
    private final AdagogoWebView webView;

    public VideoEnabledWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new AdagogoWebView(context);
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AdagogoWebView getContainedWebView() {
        return webView;
    }
}
