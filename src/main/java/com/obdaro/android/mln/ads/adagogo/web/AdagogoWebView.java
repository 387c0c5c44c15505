package com.obdaro.android.mln.ads.adagogo.web;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows an ad's HTML; a link the ad opens goes to the listener instead of loading here. */
public class AdagogoWebView extends WebView {

    public interface AdagogoInteractionListener {
        void shouldOpen(String url);
    }

    public AdagogoWebView(Context context) {
        super(context);
    }

    public void setInteractionListener(final AdagogoInteractionListener listener) {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                listener.shouldOpen(url);
                return true;
            }
        });
    }
}
