/*
 * Robolectric tests of the welcome activity's two start-up paths. The first test leaves the
 * "first_start" preferences unset. It checks that the pager has three pages and that the selected
 * dot follows the page, whether the page is changed on the pager or by clicking a dot. It then
 * clicks a page picture and expects the login screen to start while the welcome activity finishes.
 * The second test stores false under "is_start" before launch, and the activity must go straight
 * to login.
 */
package com.zhy.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zhy.sample.activity.LoginActivity;
import com.zhy.sample.activity.WeclomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome pages on the first start, straight to login on later starts. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    @Test
    public void firstStartShowsThreePagesWithDotsThenLastPictureOpensLogin() {
        // setupActivity runs the activity through its start-up lifecycle, so the pager, its
        // adapter and the dot views exist before the assertions.
        WeclomeActivity activity = Robolectric.setupActivity(WeclomeActivity.class);
        ViewPager pager = activity.findViewById(R.id.welcome_vp);
        ViewGroup dots = activity.findViewById(R.id.welcome_dot_group);
        assertEquals(3, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());

        // Each check right after this runs without idling the looper, so the dot must follow the
        // page as soon as the page changes.
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());

        // Clicking a dot must move the pager as well, so the dots work both ways.
        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(dots.getChildAt(2).isSelected());
        assertFalse(dots.getChildAt(1).isSelected());

        // Runs queued main-looper work before the pager's page views are searched.
        shadowOf(activity.getMainLooper()).idle();
        // The page picture is looked up on every attached page rather than by index, and only one
        // that has a click listener is clicked.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i).findViewById(R.id.pager_img);
            if (page.hasOnClickListeners())
                page.performClick();
        }
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartOpensLoginAndFinishes() {
        // commit() writes at once, so the value is stored before setupActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("first_start", Context.MODE_PRIVATE)
                .edit().putBoolean("is_start", false).commit();
        WeclomeActivity activity = Robolectric.setupActivity(WeclomeActivity.class);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
