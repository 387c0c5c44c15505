/*
 * Adds the radar fragment into the content area, passing the channel id extra along as an
 * Optional.
 */
package com.obdaro.android.mln.app.activity;

import android.os.Bundle;

import com.obdaro.android.mln.app.fragment.WeatherRadarFragment;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.google.common.base.Optional;

/** Hosts the radar, for the intent's channel id when it has one. */
public class WeatherRadarActivity extends MLNBaseActivity {
    public static final String EXTRA_CHANNEL_ID = "com.obdaro.android.mln.CHANNEL_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            // A missing extra becomes absent.
            getFragmentManager().beginTransaction().add(android.R.id.content, WeatherRadarFragment.newInstance(
                    Optional.fromNullable(getIntent().getStringExtra(EXTRA_CHANNEL_ID)))).commit();
        }
    }
}
