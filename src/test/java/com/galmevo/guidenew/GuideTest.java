/*
 * Checks the guide's ViewPager of five pages and its PagerPoint indicator: the selected point
 * follows the current page, the points are hidden on the last page, and both the page and the
 * point survive a pause and resume.
 */
package com.galmevo.guidenew;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.galmevo.airplug.R;
import com.ixnezo.view.PagerPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private static PagerPoint points(NewGuideMainActivity guide) {
        ViewGroup rel = (ViewGroup) guide.findViewById(R.id.rel_guide);
        // The PagerPoint is taken as the last child of rel_guide.
        return (PagerPoint) rel.getChildAt(rel.getChildCount() - 1);
    }

    @Test
    public void fiveSwipeablePagesWithPointsHiddenOnTheLastAndThePageKeptAcrossPause() {
        ActivityController<NewGuideMainActivity> controller =
                Robolectric.buildActivity(NewGuideMainActivity.class).setup();
        NewGuideMainActivity guide = controller.get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, points(guide).getVisibility());
        assertEquals(2, points(guide).getSelectedPoint());
        pager.setCurrentItem(4);
        // Index 4 is the last of the five pages, where the points are hidden.
        assertEquals(View.GONE, points(guide).getVisibility());
        pager.setCurrentItem(3);

        controller.pause().resume();
        // The pager is looked up again after resuming, so the check is made on the view the page
        // shows at that moment.
        pager = (ViewPager) guide.findViewById(R.id.middle_pager);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(3, points(guide).getSelectedPoint());
    }
}
