/*
 * Checks the Meal Menu, Remarks and Achievement tiles, each opened through openJob and polled
 * until its asynchronously loaded list or pager is filled. The meal test also reads the date label
 * and the banner's background colour. The remarks test follows a row into RemarkDetailActivity
 * through next. The achievements test checks that there is one indicator dot per page and that the
 * dot images follow the selected page. The last test destroys the whole activity while an
 * achievement request is unanswered, and passes as long as handling the late reply throws nothing.
 */
package com.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.credojoy.student.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

public class DailyTest extends JobTestBase {

    @Test
    public void mealMenuShowsTodaysMealsAndGreenBanner() throws Exception {
        MainActivity main = openJob("Meal Menu");
        ListView list = (ListView) main.findViewById(R.id.listViewMealMenu);
        // Two rows, one per meal, each carrying the meal name and its dishes.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list).containsAll(Arrays.asList("Breakfast", "Poha and milk", "Lunch", "Dal, rice, roti and salad")));
        assertEquals("16-12-2026", text(main, R.id.textViewDate));
        assertEquals("Lunch taken today", text(main, R.id.textViewmealMenuObtained));
        // The cast assumes the banner background is a plain ColorDrawable; any other drawable
        // fails the test with a ClassCastException.
        assertEquals(ContextCompat.getColor(app, R.color.colorGreen),
                ((ColorDrawable) main.findViewById(R.id.textViewmealMenuObtained).getBackground()).getColor());
    }

    @Test
    public void remarksListOpensDetail() throws Exception {
        MainActivity main = openJob("Remarks");
        ListView list = (ListView) main.findViewById(R.id.listViewRemark);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertTrue(texts(list).containsAll(Arrays.asList("Excellent project", "11-12-2026", "Very good science model.")));
        tapRow(list, 1);
        RemarkDetailActivity detail = next(RemarkDetailActivity.class);
        assertTrue(shows(detail, "Homework not done", "15-12-2026",
                "Discipline", "Negative", "Mathematics homework was not done.", "Mr. Shah"));
    }

    @Test
    public void achievementsPageWithDots() throws Exception {
        MainActivity main = openJob("Achievement");
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerAchievement);
        LinearLayout dots = (LinearLayout) main.findViewById(R.id.viewPagerCountDots);
        // The adapter may still be null when polling starts, so it is checked before its count is
        // read.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2);
        // settle runs pending work so the pages exist before their texts are gathered.
        settle();
        assertTrue(texts(pager).containsAll(Arrays.asList("Inter-school Quiz", "20-11-2026", "District", "First", "Won the trophy for the school.")));
        assertEquals(2, dots.getChildCount());
        pager.setCurrentItem(1);
        settle();
        // getCreatedFromResId tells which drawable resource each dot image came from: after moving
        // to page 1, only the second dot uses the selected image and the first falls back to the
        // unselected one.
        assertEquals(R.drawable.selecteditem_dot, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.nonselecteditem_dot, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void achievementReplyAfterLeavingIsIgnored() throws Exception {
        // The controller is kept rather than the activity alone, so the test can drive pause, stop
        // and destroy itself.
        ActivityController<MainActivity> main = launchSignedIn();
        // The drawer's photo is delivered while the screen is there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        // The server answers nothing while its lock is held: the reply comes after the screen is gone.
        synchronized (server) {
            openTile(main.get(), "Achievement");
            // Destroying inside the lock makes sure the screen is gone before any reply can be
            // written.
            main.pause().stop().destroy();
        }
        // Leaving the block releases the lock so the server answers; settle then delivers that
        // reply to a destroyed screen, which must not throw.
        settle();
    }
}
