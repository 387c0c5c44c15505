/*
 * Asks once per install whether to show breaking-news alerts, and stores the answer under the
 * settings screen's key.
 */
package com.obdaro.android.mln.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.SettingsActivity;

/** Questions asked once per install. */
public final class UserPopups {
    private static final String PREF_ALERTS_ASKED = "alerts_popup_shown";

    private UserPopups() {
    }

    public static void launchUserPopups(Activity activity) {
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(activity);
        if (prefs.getBoolean(PREF_ALERTS_ASKED, false)) {
            return;
        }
        // The flag is set before the dialog shows, so a dialog dismissed without pressing a button
        // still counts as asked. In that case the alert preference stays unset and reads as on.
        prefs.edit().putBoolean(PREF_ALERTS_ASKED, true).apply();
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Yes stores true; no stores false.
                prefs.edit().putBoolean(SettingsActivity.PREF_ALERTS, which == DialogInterface.BUTTON_POSITIVE).apply();
            }
        };
        new AlertDialog.Builder(activity)
                .setMessage(R.string.alerts_prompt)
                .setPositiveButton(R.string.yes, answer)
                .setNegativeButton(R.string.no, answer)
                .show();
    }
}
