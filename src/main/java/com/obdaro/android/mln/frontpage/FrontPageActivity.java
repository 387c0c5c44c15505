/*
 * Hosts the front page: a custom action bar with a logo, a category selector fragment, an audio
 * dashboard fragment and, when the app supports push, an alert controller. onCreate builds all of
 * this only when the activity is neither expiring nor finishing, so fields can stay null for later
 * callbacks. The logo loads off the main thread through a subscription that onDestroy cancels. The
 * alert controller is driven by lifecycle callbacks: resume requests an update, pause cancels it
 * and its state is saved with the activity. It calls back here to ask whether to show its bar, to
 * refresh the menu and to route push targets, and dashboard visibility hides that bar.
 */
package com.obdaro.android.mln.frontpage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.activity.SettingsActivity;
import com.obdaro.android.mln.app.activity.WeatherRadarActivity;
import com.obdaro.android.mln.application.AdExpirableActivity;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.UserPopups;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.application.loading.RevealLoader;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.content.navigation.ResolvableMlnUri;
import com.obdaro.android.mln.images.CoreImageUtils;
import com.obdaro.android.mln.radio.AudioDashboardFragment;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class FrontPageActivity extends AdExpirableActivity
        implements AlertController.AlertBarDelegate, AlertController.PushActionHandler, AudioDashboardFragment.DashboardVisibleListener {

    public static Intent newIntent(Context context) {
        return new Intent(context, FrontPageActivity.class);
    }

    private ActionBar mActionbar = null;
    /**
     * Created only when the push module reports push support; every use below checks for null.
     */
    private AlertController mAlertController = null;
    /**
     * Kept so the logo load can be cancelled in onDestroy.
     */
    private Subscription topBarSubscription;

    /**
     * True while the audio dashboard is visible; shouldShowAlertBar returns its negation.
     */
    private boolean mAudioBarOut = false;
    private CategorySelectorFragment mFragment;

    /**
     * The front page identifies itself with category and subcategory id "0" and name "Front Page"
     * in all four getters.
     */
    @Override
    public String getCategoryId() {
        return "0";
    }

    @Override
    public String getCategoryName() {
        return "Front Page";
    }

    @Override
    public String getSubcategoryId() {
        return "0";
    }

    @Override
    public String getSubcategoryName() {
        return "Front Page";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the session is expiring the page is not built, and mActionbar, mFragment and
        // mAlertController stay null.
        if (!isExpiring() && !isFinishing()) {
            setContentView(R.layout.frontpage_layout);
            if (MobileLocalNews.getPushModule().doesAppSupportPush()) {
                mAlertController = new AlertController(this, MobileLocalNews.getContentRetriever(), savedInstanceState, this, this);
            }

            mActionbar = getSupportActionBar();
            // Throws NullPointerException if the theme supplies no action bar; the custom top bar
            // and onBackPressed both depend on it.
            Preconditions.checkNotNull(mActionbar, "Front page activity must have an action bar");
            mActionbar.setElevation(2);

            // Inflated without a parent; the MATCH_PARENT layout params below make it fill the
            // action bar.
            View view = getLayoutInflater().inflate(R.layout.top_bar, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);

            mActionbar.setCustomView(view, layout);
            mActionbar.setDisplayShowCustomEnabled(true);
            final ImageView topBarLogoView = (ImageView) view.findViewById(R.id.app_icon);

            CoreImageUtils coreImageUtils = MobileLocalNews.getCoreImageUtils();
            // Reads the cached tablet logo on an IO thread and delivers it on the main thread,
            // where the image view can be changed. The logo view is made visible only when a
            // bitmap is present; an empty result or an error is only logged.
            topBarSubscription = coreImageUtils
                    .getTabletLogoFromCache()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Optional<Bitmap>>() {
                        @Override
                        public void call(final Optional<Bitmap> bitmapOptional) {
                            if (bitmapOptional.isPresent()) {
                                topBarLogoView.setVisibility(View.VISIBLE);
                                topBarLogoView.setImageBitmap(bitmapOptional.get());
                            } else {
                                Timber.d("No top bar logo available");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                            Timber.d(throwable, "No top bar logo available because of error");
                        }
                    });
            // The selector is created with the base class's ad fill option and replaces whatever
            // is in the content container.
            mFragment = CategorySelectorFragment.create(getAdNetworkFillOption());
            FragmentManager manager = getFragmentManager();
            FragmentTransaction tx = manager.beginTransaction();

            tx.replace(R.id.content, mFragment);
            tx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            tx.commit();

            // Found by tag rather than added here; registering as its listener lets dashboard
            // visibility control the alert bar.
            final AudioDashboardFragment audioDashboard = (AudioDashboardFragment) manager.findFragmentByTag(getString(R.string.audio_dashboard));
            audioDashboard.setVisibilityListener(this);
            UserPopups.launchUserPopups(this);

            if (mFragment != null) {
                // Gives the new fragment the categories the content retriever already holds,
                // without waiting for a fresh load.
                mFragment.contentUpdated(MobileLocalNews.getContentRetriever().getCategories());
            }
            // Called last, once the fragments and content are in place.
            preparedForAds();
        } else {
            Timber.d("onCreate: Expiring session so skipping front page creation");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mAlertController != null) {
            // The alert controller adds its own items before the radar and settings items.
            mAlertController.onCreateOptionsMenu(this, menu);
        }
        // Radar has item id 2 and settings has no id; onOptionsItemSelected matches both by their
        // localized titles, not by id.
        menu.add(Menu.NONE, 2, Menu.CATEGORY_SECONDARY, R.string.radar_menu).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        menu.add(
                Menu.NONE, // group
                Menu.NONE, // id
                Menu.CATEGORY_SECONDARY, // ordering
                "Settings")
                .setTitle(getResources().getString(R.string.settings_menu))
                .setIcon(R.drawable.menu_gear)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The alert controller gets the first chance at the item, and its result is what the
        // method returns. Only when it does not handle the item are the settings and radar titles
        // checked.
        if (mAlertController != null) {
            result = mAlertController.onOptionsItemSelected(item);
        }
        if (!result) {
            if (getResources().getString(R.string.settings_menu).equals(item.getTitle())) {
                final Intent intent = SettingsActivity.getLaunchIntent(this, false);
                startActivity(intent);
            } else if (getResources().getString(R.string.radar_menu).equals(item.getTitle())) {
                startActivity(new Intent(this, WeatherRadarActivity.class));
            }
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        boolean handled = false;
        boolean requireSupercall = false;
        // When the up arrow is showing, back hides it and still runs the default back behaviour
        // through requireSupercall.
        if ((mActionbar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            //back button on the top bar was showing
            mActionbar.setDisplayHomeAsUpEnabled(false);
            handled = true;
            requireSupercall = true;
        }

        // Otherwise the audio dashboard may consume back, and the default behaviour runs only if
        // it does not.
        if (!handled) {
            FragmentManager fragmentManager = getFragmentManager();

            Preconditions.checkNotNull(fragmentManager, "Wasn't able to retrieve the fragment manager");

            Fragment audioFragment = fragmentManager.findFragmentByTag(getString(R.string.audio_dashboard));
            if (audioFragment != null && audioFragment instanceof AudioDashboardFragment) {
                handled = ((AudioDashboardFragment) audioFragment).onBackPressed();
            }
        }

        if (!handled || requireSupercall) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mAlertController != null) {
            // The pending alert request is cancelled on pause, and onResume makes a fresh one.
            mAlertController.cancelUpdateRequest();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing in resume runs while the session is expiring, matching the guard in onCreate.
        if (!isExpiring()) {
            SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);

            if (mAlertController != null) {
                mAlertController.requestAlertUpdate(prefs);
            }

            long elapsed = AppLoadingActivity.getElapsedMs();

            // Only values above -1 are logged as the time it took to reach the front page.
            if (elapsed > -1) {
                Timber.d("FrontPage visible in %s ms", elapsed);
            }
            // Records a front-page view event on every resume, then asks the reveal loader to
            // restart for the current session id if needed.
            MLNSession session = MLNSession.getExistingInstance(this);
            Event event = session.getEventFactory()
                    .createFrontPageViewEvent();
            session.recordEvent(event);
            RevealLoader.restartForActiveSessionIfNecessary(this, session.getSessionId());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (topBarSubscription != null) {
            topBarSubscription.unsubscribe();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The alert controller writes its state into the same bundle that onCreate later passes to
        // its constructor.
        if (mAlertController != null) {
            mAlertController.onSaveInstanceState(outState);
        }
    }

    @Override
    public boolean shouldShowAlertBar() {
        return !mAudioBarOut;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // When the dashboard appears, the current alert is dismissed. The flag follows both shown
        // and hidden, so shouldShowAlertBar tracks it.
        if (visible && mAlertController != null) {
            mAlertController.dismissAlert(MobileLocalNews.getSharedPreferences(this));
        }
        mAudioBarOut = visible;
    }

    @Override
    public void refreshOptionsMenu() {
        // Called by the alert controller so that onCreateOptionsMenu runs again with its updated
        // items.
        invalidateOptionsMenu();
    }

    @Override
    public boolean handlePushCategory(Context context, ResolvableMlnUri targetUri) {
        // A pushed category opens directly, and the push is always reported as handled.
        final Intent intent = MlnUriIntents.forCategory(context, targetUri);
        startActivity(intent);
        return true;
    }

    @Override
    public boolean handlePushArticle(Context context, ResolvableMlnUri targetUri) {
        // A pushed article launches the subcategory intent together with the article intent, with
        // the subcategory first.
        final Intent articleIntent = MlnUriIntents.forArticle(context, targetUri);
        final Intent categoryIntent = MlnUriIntents.forSubcategory(context, targetUri);
        MlnUriIntents.launchIntents(context, categoryIntent, articleIntent);
        return true;
    }
}
