/*
 * Robolectric tests that launch the main activity in Persian and in English and check that the
 * pager lays its pages out right to left or left to right. They also check that a swipe toward the
 * next page lands on page 1 and selects the author item in the bottom navigation. Each test calls
 * launch, which passes the locale to MainActivityTest.chosen before App.launch. It then calls
 * swipe, which fake-drags the pager and lets the looper settle before anything is asserted.
 */
package app.obbefen.maktab.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import app.obbefen.maktab.App;
import app.obbefen.maktab.AppStart;
import app.obbefen.maktab.R;
import app.obbefen.maktab.activity.MainActivity;
import app.obbefen.maktab.activity.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Rtl_ViewPagerTest {

    private static MainActivity launch(String loc) throws Exception {
        MainActivityTest.chosen(loc, false);
        return (MainActivity) App.launch();
    }

    /** Swipes the pager by dx pixels (positive: the pages move right). */
    private static void swipe(Rtl_ViewPager pager, float dx) throws Exception {
        pager.beginFakeDrag();
        pager.fakeDragBy(dx);
        // Settling lets the pager finish snapping to a page and lets the bottom bar catch up
        // before the caller reads getCurrentItem.
        pager.endFakeDrag();
        AppStart.settle();
    }

    @Test
    public void persianRunsThePagesRightToLeftAndASwipeKeepsTheBarInStep() throws Exception {
        MainActivity main = launch("fa");
        Rtl_ViewPager pager = main.viewPager;
        assertEquals("کتابخانه", main.titleText.getText().toString());
        assertEquals(View.LAYOUT_DIRECTION_RTL, pager.getLayoutDirection());
        assertEquals(0, pager.getCurrentItem());
        // In right-to-left mode, page 0 sits at the right end, so the pager's scroll offset equals
        // page 0's left edge rather than 0.
        assertEquals(pager.getScrollX(), MainActivityTest.list(main, 0).getLeft());
        assertTrue(MainActivityTest.list(main, 1).getLeft() < MainActivityTest.list(main, 0).getLeft());
        // Dragging 70% of the width to the right reveals the page on the left, which is the next
        // page in right-to-left order, so the pager moves from 0 to 1.
        swipe(pager, pager.getWidth() * 0.7f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.action_author, main.bottomNavigation.getSelectedItemId());
    }

    @Test
    public void englishRunsThePagesLeftToRight() throws Exception {
        MainActivity main = launch("en");
        Rtl_ViewPager pager = main.viewPager;
        assertEquals(View.LAYOUT_DIRECTION_LTR, pager.getLayoutDirection());
        assertEquals(0, pager.getScrollX());
        assertTrue(MainActivityTest.list(main, 1).getLeft() > MainActivityTest.list(main, 0).getLeft());
        // The left-to-right case mirrors the Persian one: a negative drag of 70% of the width
        // pulls in page 1 from the right.
        swipe(pager, -pager.getWidth() * 0.7f);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.action_author, main.bottomNavigation.getSelectedItemId());
    }
}
