/*
 * Puts the welcome pager on its last page and drags past it. It checks that this starts
 * LoginActivity, finishes the welcome screen and stores AlreadyWelcome in shopPreferences.
 */
package com.galtavex.dealer.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.galtavex.dealer.AppTest;
import com.galtavex.dealer.R;
import com.galtavex.dealer.ui.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void restingOnTheLastPageOpensLogin() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().visible().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());

        // Jumps without smooth scrolling to index 3, the last of the 4 pages, and idles so the
        // pager lays out. The non-null child check confirms a page exists before dragging.
        pager.setCurrentItem(3, false);
        ShadowLooper.idleMainLooper();
        assertNotNull(pager.getChildAt(0));
        // the user keeps dragging past the last page
        for (int i = 0; i < 6; i++) {
            // Each fake drag of -40 px pushes toward a next page that does not exist; six rounds
            // repeat the over-scroll on the last page.
            pager.beginFakeDrag();
            pager.fakeDragBy(-40);
            pager.endFakeDrag();
            ShadowLooper.idleMainLooper();
        }

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertTrue(activity.getSharedPreferences("shopPreferences", 0).getBoolean("AlreadyWelcome", false));
    }
}
