/*
 * Robolectric tests for the category and article screens, run after TestSupport.loadApp has loaded
 * the categories and marked loading complete. Each test builds an activity from an MlnUriIntents
 * intent carrying a category, a subcategory and an optional article id, then checks the title, the
 * message text view or the started intent. The headlines and article tests idle the main looper
 * because content arrives asynchronously, while the lookup failures and the first-subcategory
 * default are checked right after setup.
 */
package com.obdaro.android.mln.app.activity;

import static com.obdaro.android.mln.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.application.loading.AppLoadingActivity;
import com.obdaro.android.mln.content.navigation.MlnNavUri;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ViewCategoryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Fills getCategories, so the screens look up URI ids in a loaded list.
        TestSupport.loadApp();
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> type, MlnNavUri uri) {
        // Only ArticleActivity takes an article intent; any other type gets a category intent.
        Intent intent = type == ArticleActivity.class ? MlnUriIntents.forArticle(RuntimeEnvironment.getApplication(), uri)
                : MlnUriIntents.forCategory(RuntimeEnvironment.getApplication(), uri);
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static String message(Activity activity) {
        return ((TextView) activity.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void showsSubcategoryHeadlinesAndOpensArticle() throws Exception {
        // Category "1", subcategory "12": the State News subcategory of News in the server's data.
        final ViewCategoryActivity activity = open(ViewCategoryActivity.class, new MlnNavUri("1", "12")).get();
        final ListView headlines = (ListView) activity.findViewById(R.id.headlines);
        // The adapter is set asynchronously, so the main looper is idled until one exists.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return headlines.getAdapter() != null;
            }
        });
        assertEquals("News", activity.getTitle().toString());
        assertEquals("State News", message(activity));
        assertEquals("Legislature opens its session", headlines.getAdapter().getItem(0));

        headlines.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("mln://1/12/state-1", next.getSerializableExtra(MlnUriIntents.EXTRA_URI).toString());
    }

    @Test
    public void uriWithoutSubcategoryTakesTheFirst() {
        // With no subcategory id the screen falls back to the category's first subcategory, here
        // Local News.
        assertEquals("Local News", message(open(ViewCategoryActivity.class, new MlnNavUri("1", null)).get()));
    }

    @Test
    public void missingCategoryOrSubcategoryShowsMessage() {
        // Three failed lookups: an unknown category, a subcategory of another category (21 under
        // category 1), and category 3 with no id, which expects the subcategory-not-found message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.category_not_found),
                message(open(ViewCategoryActivity.class, new MlnNavUri("99", "11")).get()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subcategory_not_found),
                message(open(ViewCategoryActivity.class, new MlnNavUri("1", "21")).get()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.subcategory_not_found),
                message(open(ViewCategoryActivity.class, new MlnNavUri("3", null)).get()));
    }

    @Test
    public void articleIntentShowsTheArticle() throws Exception {
        // Category 2, subcategory 21, article sports-1; the title reaches the message view once
        // the article is fetched.
        final ArticleActivity activity = open(ArticleActivity.class, new MlnNavUri("2", "21", "sports-1")).get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return message(activity).equals("Tigers win the county final");
            }
        });
        assertTrue(((TextView) activity.findViewById(R.id.body)).getText().toString().startsWith("A late goal"));
    }

    @Test
    public void expiredSessionRestartsThroughLoadingScreen() {
        ActivityController<ViewCategoryActivity> controller = open(ViewCategoryActivity.class, new MlnNavUri("1", "11"));
        controller.pause().stop();
        // Advances the main looper's clock 31 minutes while the screen is stopped, so the restart
        // finds the session expired, finishes the activity and starts AppLoadingActivity.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        ViewCategoryActivity activity = controller.restart().resume().get();

        assertTrue(activity.isExpiring());
        assertTrue(activity.isFinishing());
        assertEquals(AppLoadingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
