package com.obdaro.android.mln.application;

import android.support.v7.app.AppCompatActivity;

/** Base of every screen of the app. */
public class MLNBaseActivity extends AppCompatActivity {
}
