/*
 * Drives a single text bar that shows the current alert from the content retriever.
 * requestAlertUpdate fetches the alert and passes it, or null, to show. show is the one place that
 * sets the field and the bar's visibility and text, and it then asks the delegate to rebuild the
 * options menu so the dismiss item follows the alert. Dismissing stores the alert's id in
 * preferences, so a later fetch of the same alert stays hidden. Taps on the bar go to the push
 * handler as an article or category uri, and the shown alert survives recreation through the saved
 * bundle.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.SettingsActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.navigation.MlnNavUri;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.mlndata.content.Alert;
import com.obdaro.mlndata.content.ContentRetriever;
import com.google.common.base.Optional;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/** The breaking-news bar: fetches the current alert, shows it until dismissed, and routes taps. */
public class AlertController implements View.OnClickListener {

    public interface AlertBarDelegate {
        boolean shouldShowAlertBar();

        void refreshOptionsMenu();
    }

    public interface PushActionHandler {
        boolean handlePushCategory(Context context, ResolvableMlnUri targetUri);

        boolean handlePushArticle(Context context, ResolvableMlnUri targetUri);
    }

    static final String PREF_DISMISSED_ALERT = "dismissed_alert_id";
    private static final String STATE_ALERT = "AlertController.alert";
    private static final int MENU_DISMISS = 1;

    private final Activity activity;
    private final ContentRetriever retriever;
    private final AlertBarDelegate delegate;
    private final PushActionHandler handler;
    private final TextView alertBar;
    private Alert alert;
    private Subscription request;

    public AlertController(Activity activity, ContentRetriever retriever, Bundle savedInstanceState,
                           AlertBarDelegate delegate, PushActionHandler handler) {
        this.activity = activity;
        this.retriever = retriever;
        this.delegate = delegate;
        this.handler = handler;
        alertBar = (TextView) activity.findViewById(R.id.alert_bar);
        alertBar.setOnClickListener(this);
        if (savedInstanceState != null) {
            // A restored null is passed through as well, leaving the bar hidden.
            show((Alert) savedInstanceState.getSerializable(STATE_ALERT));
        }
    }

    public void requestAlertUpdate(final SharedPreferences prefs) {
        // Drops any fetch still in flight so an older result cannot overwrite the newer one.
        cancelUpdateRequest();
        // Alerts count as enabled when the setting was never stored.
        if (!prefs.getBoolean(SettingsActivity.PREF_ALERTS, true)) {
            show(null);
            return;
        }
        request = retriever.getAlert()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Optional<Alert>>() {
                    @Override
                    public void call(Optional<Alert> current) {
                        // True only when the fetched alert's id equals the one saved by
                        // dismissAlert; a later alert with a different id shows again.
                        boolean dismissed = current.isPresent()
                                && current.get().getId().equals(prefs.getString(PREF_DISMISSED_ALERT, null));
                        // The delegate can veto the bar even for a fresh alert. An absent alert
                        // also gives null and hides the bar.
                        show(dismissed || !delegate.shouldShowAlertBar() ? null : current.orNull());
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure the bar keeps whatever it already showed.
                        Timber.e(throwable, "Failed to get the alert");
                    }
                });
    }

    public void cancelUpdateRequest() {
        if (request != null) {
            request.unsubscribe();
        }
    }

    public void dismissAlert(SharedPreferences prefs) {
        if (alert != null) {
            // The stored id is what the next requestAlertUpdate compares against.
            prefs.edit().putString(PREF_DISMISSED_ALERT, alert.getId()).apply();
        }
        show(null);
    }

    public void onCreateOptionsMenu(Activity activity, Menu menu) {
        if (alert != null) {
            // The dismiss item exists only while an alert is shown; show refreshes the menu, so
            // this runs again after every change.
            menu.add(0, MENU_DISMISS, 0, R.string.dismiss_alert);
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_DISMISS) {
            return false;
        }
        dismissAlert(MobileLocalNews.getSharedPreferences(activity));
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Null is saved when no alert is shown, and the constructor restores that as a hidden bar.
        outState.putSerializable(STATE_ALERT, alert);
    }

    @Override
    public void onClick(View v) {
        // An alert with an article guid goes to the article handler; otherwise it goes to the
        // category handler with whatever subcategory it names.
        ResolvableMlnUri uri = new MlnNavUri(alert.getCategoryId(), alert.getSubcategoryId(), alert.getArticleGuid());
        if (uri.hasArticle()) {
            handler.handlePushArticle(activity, uri);
        } else {
            handler.handlePushCategory(activity, uri);
        }
    }

    private void show(Alert shown) {
        alert = shown;
        alertBar.setVisibility(shown == null ? View.GONE : View.VISIBLE);
        alertBar.setText(shown == null ? null : shown.getText());
        delegate.refreshOptionsMenu();
    }
}
