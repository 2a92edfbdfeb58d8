/*
 * Checks the high score screen opened from the main screen. Rows put into the Time and Moves
 * tables for the saved 9-cell difficulty appear on two pages, best first, ranked from 1 and cut to
 * ten. Times are stored in milliseconds and shown as minutes and seconds.
 */
package com.pelredex.numberspuzzle;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class HighScoreTest extends PuzzleTest {

    /** Opens the high scores from the main screen's icon; the pages are Top Times, Top Moves. */
    static ListAdapter[] openHighScores() {
        MainActivity main = launch().get();
        main.findViewById(R.id.high_score).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The captured intent is launched by hand, because Robolectric records started activities
        // rather than running them.
        HighScoreActivity activity = Robolectric.buildActivity(HighScoreActivity.class, intent).setup().get();
        // Idles the main looper so that work posted while the screen loads runs before the pages
        // are read.
        idle();
        TabLayout tabs = activity.findViewById(R.id.marktstablayout);
        assertEquals("Top Times", tabs.getTabAt(0).getText().toString());
        assertEquals("Top Moves", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        return new ListAdapter[]{((ListView) pager.getChildAt(0)).getAdapter(), ((ListView) pager.getChildAt(1)).getAdapter()};
    }

    static String row(ListAdapter adapter, int position) {
        // Builds a fresh row with no recycled view and no parent, and joins rank, name and score
        // with spaces.
        View row = adapter.getView(position, null, null);
        return ((TextView) row.findViewById(R.id.rank)).getText() + " " + ((TextView) row.findViewById(R.id.name)).getText()
                + " " + ((TextView) row.findViewById(R.id.score)).getText();
    }

    @Test
    public void highScoresListTheDifficultysBestFirst() {
        // The 16-cell time must stay off the 9-cell page; 99000 ms shows as 1:39 and 125400 as
        // 2:05, and the smaller time ranks first.
        insert("Time", "highTime", "9", "125400", "99000");
        insert("Time", "highTime", "16", "1000");
        insert("Moves", "highMoves", "9", "10", "9");

        ListAdapter[] pages = openHighScores();
        assertEquals(2, pages[0].getCount());
        assertEquals("1 old 1:39", row(pages[0], 0));
        assertEquals("2 old 2:05", row(pages[0], 1));
        assertEquals(2, pages[1].getCount());
        // Fewer moves rank higher, so 9 comes before 10 as numbers.
        assertEquals("1 old 9", row(pages[1], 0));
        assertEquals("2 old 10", row(pages[1], 1));
    }

    @Test
    public void onlyTenRowsShowAndAnEmptyTableGivesAnEmptyList() {
        // Eleven rows for one difficulty: ten at a minute and one at a second, which ranks first
        // and leaves room for only nine of the minute rows.
        insert("Time", "highTime", "9", ten("60000"));
        insert("Time", "highTime", "9", "1000");
        ListAdapter[] pages = openHighScores();
        assertEquals(10, pages[0].getCount());
        assertEquals("1 old 0:01", row(pages[0], 0));
        // No Moves rows exist, so that page is present but empty.
        assertEquals(0, pages[1].getCount());
    }
}
