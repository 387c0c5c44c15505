package com.obdaro.android.mln.application;

import android.content.Intent;
import android.os.Bundle;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.session.MLNSession;

import timber.log.Timber;

/**
 * A content screen that needs the app loaded and the session alive: otherwise it restarts the app
 * through the loading screen and finishes.
 */
public abstract class AdExpirableActivity extends MLNBaseActivity {
    private boolean expiring = false;
    private String sessionId;

    public abstract String getCategoryId();

    public abstract String getCategoryName();

    public abstract String getSubcategoryId();

    public abstract String getSubcategoryName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!MobileLocalNews.isLoadingComplete()) {
            restart();
        } else {
            sessionId = MLNSession.getExistingInstance(this).getSessionId();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new session id means the old one expired while this screen was away.
        if (!expiring && !MLNSession.getExistingInstance(this).getSessionId().equals(sessionId)) {
            restart();
        }
    }

    public boolean isExpiring() {
        return expiring;
    }

    public AdNetworkFillOption getAdNetworkFillOption() {
        return AdNetworkFillOption.NONE;
    }

    protected void preparedForAds() {
        Timber.d("%s ready for ads (%s), none placed", getCategoryName(), getAdNetworkFillOption());
    }

    private void restart() {
        Timber.d("Restarting through the loading screen");
        expiring = true;
        MobileLocalNews.setLoadingComplete(false);
        startActivity(new Intent(this, AppLoadingActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }
}
