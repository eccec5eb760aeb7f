/*
 * Robolectric tests of the app's frame. The start screen's list holds the home's devices together
 * with the About and Guide pages, and tapping About opens AppAboutActivity. The about page hides
 * its privacy line unless the config flag is on, and clears the DNS cache on the fifth logo tap. A
 * tab page built on BaseSimpleTabActivity hosts its child pages as activities and switches between
 * them.
 */
package com.galmevo.airplug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppFrameTest {

    @After
    public void resetFlags() {
        // The flag is static and outlives a single test, so it is reset after each one; otherwise
        // the privacy test would leave it on for the tests that follow.
        BaseActivity.ConfigUtils.is_support_show_privacy_policy = false;
    }

    @Test
    public void startListsTheHomesDevicesAndThePagesAndOpensAPage() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The list is the first child of the base content frame.
        ListView list = (ListView) ((ViewGroup) splash.findViewById(R.id.base_content)).getChildAt(0);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList(
                "RF Gateway", "Hall motion sensor", "Kitchen gas detector", "About", "Guide")));

        int about = rows.indexOf("About");
        // performItemClick needs a view for the row, so one is made from the adapter; the started
        // intent is then read from the activity's shadow.
        list.performItemClick(list.getAdapter().getView(about, null, list), about, about);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AppAboutActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aboutShowsVersionAndLibraryRevisionAndFiveLogoTapsCleanTheDnsCache() {
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        TextView name = (TextView) about.findViewById(R.id.tv_app_name);
        assertEquals("AirPlug V4.3.63094(4127)", name.getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.txt_privacy_policy).getVisibility());

        View logo = about.findViewById(R.id.img_about_logo);
        // Four taps show no toast yet; only the fifth one does.
        for (int i = 0; i < 4; i++) {
            logo.performClick();
        }
        assertNull(ShadowToast.getTextOfLatestToast());
        logo.performClick();
        assertEquals("DNS cache cleared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsThePrivacyPolicyLineWhenTheSettingsTurnItOn() {
        BaseActivity.ConfigUtils.is_support_show_privacy_policy = true;
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        View line = about.findViewById(R.id.txt_privacy_policy);
        assertEquals(View.VISIBLE, line.getVisibility());
        line.performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** A tab page as later screens write them: two child pages. */
    public static class TwoPagesTabActivity extends BaseSimpleTabActivity {
        /**
         * Pages, icons and descriptions give one entry per tab, in the same order.
         */
        @Override
        protected Class[] getChildPages() {
            return new Class[] {PrivacyPolicyActivity.class, AppAboutActivity.class};
        }

        @Override
        protected int[] getChildPageIcons() {
            return new int[] {R.drawable.about_logo, R.drawable.about_logo};
        }

        @Override
        protected int[] getChildPageDesc() {
            return new int[] {R.string.privacy_policy, R.string.sys_settings_about};
        }

        @Override
        protected void refreshTitle() {
            setTitle(getString(R.string.app_name));
        }
    }

    @Test
    @SuppressWarnings("deprecation")
    public void tabPageHostsItsChildPagesAsRealTabs() {
        // The handle given to the host is expected on the child's intent, along with ShowTitle set
        // to false.
        TwoPagesTabActivity host = Robolectric.buildActivity(TwoPagesTabActivity.class,
                new Intent().putExtra("handle", 7)).setup().get();
        LocalActivityManager pages = host.getLocalActivityManager();
        Activity first = pages.getCurrentActivity();
        assertTrue(first instanceof PrivacyPolicyActivity);
        assertEquals(false, first.getIntent().getBooleanExtra("ShowTitle", true));
        assertEquals(7, first.getIntent().getIntExtra("handle", 0));

        // Switching to tab 1 makes the second class the current local activity, moves
        // mCurrentTabPosition and selects that tab's title.
        host.setCurrentTab(1);
        assertTrue(pages.getCurrentActivity() instanceof AppAboutActivity);
        assertEquals(1, host.mCurrentTabPosition);
        assertTrue(host.holders[1].tabItemTitle.isSelected());
    }
}
