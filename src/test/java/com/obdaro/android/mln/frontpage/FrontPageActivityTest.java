/*
 * Robolectric tests of the front page. `loadedFrontPage` loads app data before building the
 * activity. `cells` walks content → its first child → that child's first child, the list with one
 * cell per category. `headlines` polls with `idleUntil` until a cell's headline container is
 * non-empty, because headlines fill in after the cell appears. The tests cover the launch layout
 * and measurement event, where headline and header clicks lead, the settings and radar menu items,
 * and the order in which back undoes state before finishing.
 */
package com.obdaro.android.mln.frontpage;

import static com.obdaro.android.mln.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.app.activity.SettingsActivity;
import com.obdaro.android.mln.app.activity.WeatherRadarActivity;
import com.quantcast.measurement.service.QCNetworkMeasurement;
import com.google.common.collect.Iterables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FrontPageActivityTest {

    /**
     * Package-private, so other tests in this package can get a front page whose data was loaded
     * before `setup()` ran.
     */
    static FrontPageActivity loadedFrontPage() throws Exception {
        TestSupport.loadApp();
        return Robolectric.buildActivity(FrontPageActivity.class).setup().get();
    }

    private static ViewGroup cells(FrontPageActivity activity) {
        // Depends on the exact layout nesting; an extra wrapper view would make the casts fail or
        // return the wrong group.
        ViewGroup scroll = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0);
        return (ViewGroup) scroll.getChildAt(0);
    }

    private static ViewGroup headlines(final FrontPageActivity activity, final int cell) throws Exception {
        // Without this wait the count could be read before any headline is added and come out
        // zero.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) cells(activity).getChildAt(cell).findViewById(R.id.headlines)).getChildCount() > 0;
            }
        });
        return (ViewGroup) cells(activity).getChildAt(cell).findViewById(R.id.headlines);
    }

    @Test
    public void launchShowsLogoAndACellPerCategoryWithItsFirstSubcategory() throws Exception {
        final FrontPageActivity activity = TestSupport.openFrontPage().get();
        final View logo = activity.getSupportActionBar().getCustomView().findViewById(R.id.app_icon);
        // The logo turning visible is the signal that launch has finished, so cells are only
        // counted after that.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logo.getVisibility() == View.VISIBLE;
            }
        });
        // The fixture holds two categories, so there are two cells; each header shows the first
        // subcategory's name.
        assertEquals(2, cells(activity).getChildCount());
        assertEquals("Local News", ((TextView) cells(activity).getChildAt(0).findViewById(R.id.header)).getText().toString());
        assertEquals("High School Sports", ((TextView) cells(activity).getChildAt(1).findViewById(R.id.header)).getText().toString());
        assertEquals("Tigers win the county final", ((TextView) headlines(activity, 1).getChildAt(0)).getText().toString());
        // The first cell lists two headlines; the second cell's first headline was checked just
        // above.
        assertEquals(2, headlines(activity, 0).getChildCount());
        assertEquals("event screen/Front Page", Iterables.getLast(QCNetworkMeasurement.getLog()));
    }

    @Test
    public void headlineOpensSubcategoryThenArticleAndHeaderRecordsCategoryOpen() throws Exception {
        FrontPageActivity activity = loadedFrontPage();
        // Clicks the second headline of the first cell.
        headlines(activity, 0).getChildAt(1).performClick();
        // Newest first: the article opens on top of its subcategory.
        assertEquals(".app.activity.ArticleActivity mln://1/11/local-2", TestSupport.started(activity));
        // Both screens carry the URI of the clicked headline: category 1, subcategory 11 and the
        // headline's own segment.
        assertEquals(".app.activity.ViewCategoryActivity mln://1/11/local-2", TestSupport.started(activity));

        cells(activity).getChildAt(1).performClick();
        // The event names the category (Sports), not the subcategory text shown in the cell
        // header. It is logged as the header click is handled.
        assertEquals("event event/Category Open: Sports", Iterables.getLast(QCNetworkMeasurement.getLog()));
        // A header click opens category 2, subcategory 21 with no article, so the last URI segment
        // is the string null.
        assertEquals(".app.activity.ViewCategoryActivity mln://2/21/null", TestSupport.started(activity));
    }

    @Test
    public void settingsAndRadarItemsOpenTheirScreens() throws Exception {
        FrontPageActivity activity = loadedFrontPage();
        RoboMenu menu = new RoboMenu(activity);
        // Passing `FEATURE_OPTIONS_PANEL` drives the activity's options-menu creation; true means
        // the menu would be shown.
        assertTrue(activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        // Menu items are picked by position from the end: settings last and radar second to last.
        // Adding or reordering items at the end breaks these picks.
        activity.onOptionsItemSelected(menu.getItem(menu.size() - 1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onOptionsItemSelected(menu.getItem(menu.size() - 2));
        assertEquals(WeatherRadarActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClearsUpArrowElseCollapsesDashboardElseFinishes() throws Exception {
        FrontPageActivity activity = loadedFrontPage();
        ActionBar bar = activity.getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        activity.onBackPressed();
        // The up flag is tested by masking it out of the display options. Only this flag's removal
        // is checked for the first back.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // A fresh activity starts with the up arrow off, so the next back reaches the dashboard
        // branch.
        activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        View dashboard = activity.findViewById(R.id.audio_dashboard);
        dashboard.setVisibility(View.VISIBLE);
        activity.onBackPressed();
        // While the dashboard is open, back only hides it and the screen stays.
        assertEquals(View.GONE, dashboard.getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // With neither the up arrow nor the dashboard showing, back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
