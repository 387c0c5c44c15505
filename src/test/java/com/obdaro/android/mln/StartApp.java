/*
 * Opens the front page through the normal launch and prints what a user would see: the title and
 * activity class, whether the logo shows, any dialog message, then every visible, non-empty text
 * in the content view. Lines under the headlines view get a "  - " prefix.
 */
package com.obdaro.android.mln;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The README's start: launches the app against the stand-in server and prints the front page. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        final AppCompatActivity front = TestSupport.openFrontPage().get();
        // Lets late main-looper work, such as loaded content or dialogs, land before anything is
        // printed.
        TestSupport.settle();
        System.out.println("== " + front.getTitle() + " (" + front.getClass().getSimpleName() + ")");
        ImageView logo = (ImageView) front.getSupportActionBar().getCustomView().findViewById(R.id.app_icon);
        System.out.println("logo " + (logo.getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        print(front.getWindow().getDecorView().findViewById(android.R.id.content), "");
    }

    private static void print(View view, String indent) {
        // A hidden view ends the walk, so nothing inside an invisible parent is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Only the headlines view adds the prefix, so its children and everything below
                // them get "  - "; nesting anywhere else adds no indent.
                print(((ViewGroup) view).getChildAt(i), indent + (view.getId() == R.id.headlines ? "  - " : ""));
            }
        }
    }
}
