/*
 * A single checkbox, built in code, mirrors the boolean stored under PREF_ALERTS in the default
 * shared preferences and writes each change back at once.
 */
package com.obdaro.android.mln.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.obdaro.android.mln.application.MobileLocalNews;

/** Settings: whether breaking-news alerts show. */
public class SettingsActivity extends MLNBaseActivity {
    /**
     * UserPopups uses this same key and sets it from the user's first answer.
     */
    public static final String PREF_ALERTS = "breaking_news_alerts";

    /** newTask: for a start from outside an activity. */
    public static Intent getLaunchIntent(Context context, boolean newTask) {
        Intent intent = new Intent(context, SettingsActivity.class);
        return newTask ? intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) : intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox alerts = new CheckBox(this);
        alerts.setText(R.string.alerts_setting);
        // An unset preference counts as on, so alerts show until the user or the first-run
        // question turns them off.
        alerts.setChecked(MobileLocalNews.getSharedPreferences(this).getBoolean(PREF_ALERTS, true));
        alerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() writes to disk asynchronously, but the new value can be read from the
                // preferences at once.
                MobileLocalNews.getSharedPreferences(SettingsActivity.this).edit().putBoolean(PREF_ALERTS, isChecked).apply();
            }
        });
        setContentView(alerts);
    }
}
