/*
 * Shows an HTML ad, passed in the launching intent, in a web view and returns a result to the
 * caller. newIntent puts the ad into the intent. onCreate reads it back, renders its creative and
 * marks it shown. The close button finishes with RESULT_OK and back finishes with RESULT_CANCELED,
 * and both return the launching intent. Links tapped inside the ad arrive through shouldOpen and
 * become the ad's click intent, each onResume records a view event, and onDestroy tears down the
 * web view.
 */
package com.obdaro.android.mln.frontpage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.HTMLAdCreative;
import com.obdaro.android.mln.ads.adagogo.HTMLAdagogoAd;
import com.obdaro.android.mln.ads.adagogo.web.AdagogoWebView;
import com.obdaro.android.mln.ads.adagogo.web.VideoEnabledWebView;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;

public class AppOpenAdActivity extends MLNBaseActivity implements View.OnClickListener, AdagogoWebView.AdagogoInteractionListener {

    /**
     * Extra key under which newIntent stores the serializable ad and onCreate reads it back.
     */
    public static final String EXTRA_AD = "EXTRA_AD";
    /**
     * Set in onCreate; stays null if the activity was already finishing, and in that case
     * shouldOpen ignores clicks.
     */
    private HTMLAdagogoAd mAd = null;
    private AdagogoWebView mWebView = null;

    public static Intent newIntent(Context context, HTMLAdagogoAd ad) {
        Intent intent = new Intent(context, AppOpenAdActivity.class);
        intent.putExtra(EXTRA_AD, ad);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // The launching intent goes back as result data, and the result code lets the caller tell
        // a back-out from a close.
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the close view is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.close:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_OK, getIntent());
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips all setup when the activity is already finishing after super.onCreate, which
        // leaves mWebView null for onDestroy.
        if (!isFinishing()) {
            mAd = (HTMLAdagogoAd) getIntent().getSerializableExtra(EXTRA_AD);

            // With no ad in the intent, the activity finishes at once with RESULT_OK, the same
            // result as a normal close.
            if (mAd == null) {
                setResult(RESULT_OK, getIntent());
                finish();
                return;
            }

            HTMLAdCreative creative = mAd.getCreative();

            setContentView(R.layout.adagogo_app_open);

            View closeButton = findViewById(R.id.close);
            closeButton.setOnClickListener(this);

            VideoEnabledWebView adagogoWebFrame = (VideoEnabledWebView) findViewById(R.id.adFrame);

            mWebView = adagogoWebFrame.getContainedWebView();
            mWebView.setBackgroundColor(0xFFE9E9E9);
            mWebView.setInteractionListener(this);
            // Renders the creative's HTML directly instead of fetching a page; the fixed base URL
            // resolves relative links in the creative, and about:blank is the history URL.
            mWebView.loadDataWithBaseURL("http://www.newsapp.example", creative.getRenderedValue(), "text/html", "UTF-8", "about:blank");
            // Reported as shown once loading has started, not after the HTML has finished
            // rendering.
            mAd.shown(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.destroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from a clicked ad records another view event.
        MLNSession session = MLNSession.getExistingInstance(this);
        Event event = session.getEventFactory()
                .createAppOpenAdViewEvent();
        session.recordEvent(event);
    }

    @Override
    public void shouldOpen(String url) {
        // A URL clicked inside the ad is opened through the ad's own click intent; it is ignored
        // when no ad was loaded.
        if (mAd != null) {
            Intent intent = mAd.getClickIntent(this, url);
            startActivity(intent);
        }
    }

}
