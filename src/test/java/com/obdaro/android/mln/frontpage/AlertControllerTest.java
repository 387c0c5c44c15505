/*
 * Robolectric tests for the front page's alert bar. They cover showing the fetched alert, keeping
 * it hidden once it is dismissed from the menu, and opening its article or category on a tap. They
 * also cover restoring an alert from saved state, and the first-run alerts prompt, whose refusal
 * stops alert.json fetches and unchecks the setting. Each test starts from TestSupport.loadApp and
 * builds FrontPageActivity directly.
 */
package com.obdaro.android.mln.frontpage;

import static com.obdaro.android.mln.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.TestSupport;
import com.obdaro.android.mln.app.activity.SettingsActivity;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.content.Alert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AlertControllerTest {

    private static TextView shownBar(FrontPageActivity activity) throws Exception {
        // The alert is fetched on the IO scheduler, so the bar is awaited rather than read at
        // once.
        final TextView bar = (TextView) activity.findViewById(R.id.alert_bar);
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return bar.getVisibility() == View.VISIBLE;
            }
        });
        return bar;
    }

    @Test
    public void dismissedAlertStaysHidden() throws Exception {
        TestSupport.loadApp();
        ActivityController<FrontPageActivity> controller = Robolectric.buildActivity(FrontPageActivity.class).setup();
        FrontPageActivity activity = controller.get();
        TextView bar = shownBar(activity);
        // The server's alert.json supplies this text.
        assertEquals("Breaking: Main Street bridge closed until Friday", bar.getText().toString());

        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by calling the panel callback on a RoboMenu; its first item must be
        // the dismiss action.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(activity.getString(R.string.dismiss_alert), menu.getItem(0).getTitle());
        activity.onOptionsItemSelected(menu.getItem(0));
        assertEquals(View.GONE, bar.getVisibility());

        // A pause, a resume and a settle give any refetch time to land, and the dismissed alert
        // must still stay hidden.
        controller.pause().resume();
        TestSupport.settle();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void tapOpensArticleOrCategory() throws Exception {
        TestSupport.loadApp();
        FrontPageActivity activity = Robolectric.buildActivity(FrontPageActivity.class).setup().get();
        shownBar(activity).performClick();
        assertEquals(".app.activity.ArticleActivity mln://1/11/local-2", TestSupport.started(activity));
        assertEquals(".app.activity.ViewCategoryActivity mln://1/11/local-2", TestSupport.started(activity));

        Bundle saved = new Bundle();
        saved.putSerializable("AlertController.alert",
                DataUtils.gson().fromJson("{\"id\":\"a2\",\"text\":\"Storm\",\"categoryId\":\"2\",\"subcategoryId\":\"21\"}", Alert.class));
        // Created from saved state and not resumed, so no fetch replaces the restored alert.
        activity = Robolectric.buildActivity(FrontPageActivity.class).create(saved).get();
        activity.findViewById(R.id.alert_bar).performClick();
        assertEquals(".app.activity.ViewCategoryActivity mln://2/21/null", TestSupport.started(activity));
        // null confirms that no article intent was started.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void declinedFirstRunPopupTurnsAlertsOffAndNothingIsFetched() throws Exception {
        TestSupport.loadApp();
        ActivityController<FrontPageActivity> controller = Robolectric.buildActivity(FrontPageActivity.class).setup();
        // On a first run the front page shows the alerts prompt during setup.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(controller.get().getString(R.string.alerts_prompt), shadowOf(popup).getMessage());
        // Declining must turn alerts off; the settle and drain then discard requests made before
        // that took effect.
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        TestSupport.drainRequests();

        controller.pause().resume();
        TestSupport.settle();
        // Only requests made after the resume are checked, and none may be for alert.json.
        assertFalse(TestSupport.drainRequests().toString().contains("alert.json"));
        assertEquals(View.GONE, controller.get().findViewById(R.id.alert_bar).getVisibility());
        ViewGroup settings = (ViewGroup) Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(android.R.id.content);
        // The settings screen's first content child is taken as the alerts checkbox, which must
        // now be unchecked.
        assertFalse(((CheckBox) settings.getChildAt(0)).isChecked());
    }
}
