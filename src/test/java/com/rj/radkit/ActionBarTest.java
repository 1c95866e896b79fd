/*
 * Robolectric tests, built on AppHost, of the action bar's buttons. They check that help opens
 * each screen's own page in a HelpFragment and that back removes it, that the settings and inbox
 * buttons start their screens, and that the unread badge counts messages arriving while the main
 * screen is open.
 */
package com.rj.radkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.rj.radkit.activity.InboxActivity;
import com.rj.radkit.activity.MainActivity;
import com.rj.radkit.activity.OutputsActivity;
import com.rj.radkit.activity.SettingsActivity;
import com.rj.radkit.control.CustomActionbar;
import com.rj.radkit.control.HelpFragment;

import org.junit.Test;

/** The action bar's buttons: help, settings, inbox and the unread badge. */
public class ActionBarTest extends AppHost {

    @Test
    public void helpOpensThePageOfEachScreenAndBackClosesIt() throws Exception {
        registered(true);
        // The array order sets the help number: index i expects HELP_NO i+1 and help_(i+1).htm, so
        // InboxActivity, at index 3, expects help_4.htm.
        Class<?>[] screens = {MainActivity.class, OutputsActivity.class, SettingsActivity.class, InboxActivity.class};
        for (int i = 0; i < screens.length; i++) {
            AppCompatActivity activity = launch(screens[i].asSubclass(AppCompatActivity.class));
            CustomActionbar.btnHelp.performClick();
            // Runs the pending fragment transaction before the fragment is looked up.
            idle();
            HelpFragment help = (HelpFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
            assertEquals(i + 1, help.getArguments().getInt("HELP_NO"));
            WebView webView = help.getView().findViewById(R.id.webView);
            String page = "help_" + (i + 1) + ".htm";
            assertEquals("file:///android_asset/" + page, shadowOf(webView).getLastLoadedUrl());
            // Checks that the page also exists among the app's assets, not only that its URL was
            // loaded.
            assertNotNull(app.getAssets().open(page));

            activity.onBackPressed();
            idle();
            // After back, no fragment is left on the screen.
            assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
        }
    }

    @Test
    public void settingsAndInboxButtonsOpenTheirScreens() throws Exception {
        registered(true);
        launch(MainActivity.class);
        CustomActionbar.btnSettings.performClick();
        // Checks that the next started intent targets SettingsActivity, then launches it.
        follow(SettingsActivity.class);
        launch(MainActivity.class);
        CustomActionbar.btnInbox.performClick();
        follow(InboxActivity.class);
    }

    @Test
    public void badgeCountsDeviceMessagesWhileTheMainScreenIsOpen() throws Exception {
        registered(true);
        MainActivity main = launch(MainActivity.class);
        TextView badge = main.getSupportActionBar().getCustomView().findViewById(R.id.txtMessagesNew);
        // Hidden at first, because freshInstall resets the inbox.
        assertEquals(View.GONE, badge.getVisibility());
        // Two SMS from the registered number make the badge show "2".
        receiveSms(NUMBER, "i2=1");
        receiveSms(NUMBER, "Rial=5000");
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
    }
}
