/*
 * Plays the 3x3 board through MainActivity by clicks and flings on the main looper. It covers the
 * solved start board, the shuffle that a new game queues on the held executor, which slides count
 * as moves, and the clock. The clock runs only while the activity is shown and the game is not
 * paused. It also covers the pause menu, restart and the two-press exit. Time advances only
 * through wait, so each clock reading is the sum of the waits spent while a game was running.
 */
package com.pelredex.numberspuzzle;

import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GameTest extends PuzzleTest {

    /**
     * Reads the resource id that the start button's drawable was made from, so tests can tell
     * whether it shows pause (game running) or play (stopped).
     */
    static int icon(MainActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.start3)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsTheSolvedBoardOfTheSavedDifficulty() {
        MainActivity activity = launch().get();

        GridLayout grid = activity.findViewById(R.id.grid);
        // Nine children for the saved difficulty: eight numbered tiles and a ninth for the empty
        // cell, three to a row.
        assertEquals(9, grid.getChildCount());
        assertEquals(3, grid.getColumnCount());
        for (int tile = 0; tile < 8; tile++) {
            TextView view = (TextView) grid.getChildAt(tile);
            assertEquals("" + (tile + 1), view.getText().toString());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertNotNull(view.getTypeface());
            assertNotNull(view.getBackground());
        }
        // The last tile stands for the empty cell, so it is laid out but hidden.
        assertEquals(View.INVISIBLE, grid.getChildAt(8).getVisibility());
        assertEquals("Time : 0:00", text(activity, R.id.time3));
        assertEquals("Moves : 0", text(activity, R.id.moves3));
        assertTrue(activity.findViewById(R.id.ad_view) instanceof AdView);
        assertEquals(View.GONE, activity.findViewById(R.id.menu_linear).getVisibility());
    }

    @Test
    public void newGameShufflesBySlidesAndStartsTheClock() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.start3).performClick();
        // The new game's shuffle waits on the held executor until it is run here, and its slides
        // reach the board only once the main looper idles.
        runShuffle();

        assertEquals(View.INVISIBLE, activity.tiles[8].getVisibility());
        assertEquals(R.drawable.pause, icon(activity));
        // Slides made by the shuffle are not counted, so the counter still reads zero.
        assertEquals("Moves : 0", text(activity, R.id.moves3));
        // Legal slides keep the board solvable: on an odd side the tiles' inversions stay even.
        boolean moved = false;
        // Counts pairs of tiles a < b where tile a sits in a later cell than tile b; swapping only
        // tiles 0 and 1 would give one inversion, an odd count that no run of slides can reach
        // here.
        int inversions = 0;
        for (int a = 0; a < 8; a++) {
            moved |= cellOf(activity, a) != a;
            for (int b = a + 1; b < 8; b++) {
                if (cellOf(activity, a) > cellOf(activity, b)) {
                    inversions++;
                }
            }
        }
        // The board must differ from the solved one, or the shuffle would have moved nothing.
        assertTrue(moved);
        assertEquals(0, inversions % 2);
        wait(3);
        assertEquals("Time : 0:03", text(activity, R.id.time3));
    }

    @Test
    public void slidesGoOnlyFromANeighbourTowardsTheEmptyCell() {
        MainActivity activity = launch().get();
        // None of these three is a legal slide, so the empty tile 8 still sits in cell 8.
        fling(activity, 7, -1, 0); // points away
        fling(activity, 4, 1, 0); // not next to the empty cell
        fling(activity, 5, 1, 0); // above it, but not pointing down
        assertEquals(8, cellOf(activity, 8));

        // From the solved board tile 7 slides into cell 8 and empties cell 7; each later fling
        // moves the tile next to the newly emptied cell, so the empty cell goes 7, 4, 5 and back
        // to 8.
        fling(activity, 7, 1, 0); // rightwards
        assertEquals(8, cellOf(activity, 7));
        fling(activity, 4, 0, 1); // downwards
        assertEquals(7, cellOf(activity, 4));
        fling(activity, 5, -1, 0); // leftwards
        assertEquals(4, cellOf(activity, 5));
        fling(activity, 8, 0, -1); // upwards, from cell 8, which holds tile 7 now
        assertEquals(5, cellOf(activity, 7));
        assertEquals(8, cellOf(activity, 8));
        // No game runs, so no move was counted.
        assertEquals("Moves : 0", text(activity, R.id.moves3));

        // Start is clicked but the queued shuffle is not run, so the board stays solved while a
        // game now runs and a legal slide counts.
        activity.findViewById(R.id.start3).performClick();
        fling(activity, 7, 1, 0);
        fling(activity, 7, -1, 0); // away from the empty cell, now at 7
        assertEquals("Moves : 1", text(activity, R.id.moves3));
    }

    @Test
    public void timerCountsOnlyWhileTheActivityIsShown() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.start3).performClick();
        // 70 seconds show as 1:10, minutes and then two-digit seconds.
        wait(70);
        assertEquals("Time : 1:10", text(activity, R.id.time3));

        // The 30 seconds spent paused add nothing: 70 before plus 5 after give 1:15.
        controller.pause();
        wait(30);
        controller.resume();
        wait(5);
        assertEquals("Time : 1:15", text(activity, R.id.time3));
    }

    @Test
    public void pauseResumeAndRestart() {
        MainActivity activity = launch().get();
        View start = activity.findViewById(R.id.start3);
        start.performClick();
        wait(10);
        // A second click on start while the game runs pauses it, which hides the grid and shows
        // the pause menu.
        start.performClick();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.grid).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.menu_linear).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_textView).getVisibility());
        assertEquals(R.drawable.play, icon(activity));
        // The 20 seconds spent paused are not counted, so the time stays 0:10.
        wait(20);
        assertEquals("Time : 0:10", text(activity, R.id.time3));

        activity.findViewById(R.id.resume_button).performClick();
        wait(5);
        // 10 seconds before the pause plus 5 after resuming give 0:15.
        assertEquals("Time : 0:15", text(activity, R.id.time3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.menu_linear).getVisibility());
        start.performClick();
        start.performClick(); // the start button resumes too
        wait(5);
        // Pausing and resuming at once adds no time: 15 + 5 give 0:20.
        assertEquals("Time : 0:20", text(activity, R.id.time3));

        fling(activity, 7, 1, 0);
        assertEquals("Moves : 1", text(activity, R.id.moves3));
        start.performClick();
        activity.findViewById(R.id.restart_button).performClick();
        // runAll returns the number of tasks it ran; the start click's shuffle was never run in
        // this test, so it is still queued beside the restart's.
        assertEquals(2, shuffle.runAll()); // the new game's shuffle and the restart's
        idle();
        // Restart clears the moves and the time and leaves the game running with the grid shown.
        assertEquals("Moves : 0", text(activity, R.id.moves3));
        assertEquals("Time : 0:00", text(activity, R.id.time3));
        assertEquals(R.drawable.pause, icon(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid).getVisibility());
        wait(2);
        assertEquals("Time : 0:02", text(activity, R.id.time3));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MainActivity activity = launch().get();
        // The first press only shows a toast.
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        wait(3);
        // Three seconds after the first press the two-second window has passed, so this press only
        // opens a new window.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        wait(1);
        // One second after the previous press, inside the window, so the activity finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
