package com.obdaro.android.mln.application.loading;

import android.os.Bundle;
import android.os.SystemClock;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.application.MLNBaseActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.content.Category;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/** Launcher: loads the app's data, then opens the front page. */
public class AppLoadingActivity extends MLNBaseActivity {
    private static long loadStartMs = -1;
    private Subscription subscription;

    /** Ms since the last load began, reported once; -1 otherwise. */
    public static long getElapsedMs() {
        long elapsed = loadStartMs < 0 ? -1 : SystemClock.elapsedRealtime() - loadStartMs;
        loadStartMs = -1;
        return elapsed;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_loading);
        final TextView message = (TextView) findViewById(R.id.message);
        loadStartMs = SystemClock.elapsedRealtime();
        subscription = MobileLocalNews.getContentRetriever().loadCategories()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Category>>() {
                    @Override
                    public void call(List<Category> categories) {
                        MobileLocalNews.setLoadingComplete(true);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable, "Loading failed");
                        message.setText(R.string.load_failed);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        subscription.unsubscribe();
    }
}
