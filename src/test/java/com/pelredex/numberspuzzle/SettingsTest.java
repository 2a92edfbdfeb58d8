/*
 * Drives the difficulty setting from the main screen. The settings icon starts SettingsActivity
 * for a result, the first preference opens a list of sizes, and on return MainActivity compares
 * the choice with its board. A different size finishes the activity and starts a new one at that
 * size, while the same size keeps the running game. A size changed while the activity is away is
 * taken up when the activity is recreated.
 */
package com.pelredex.numberspuzzle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends PuzzleTest {

    /** Opens the settings from the icon, picks the size at the position and goes back. */
    static void changeDifficulty(MainActivity main, int position) {
        main.findViewById(R.id.settings).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(101, settings.requestCode);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings.intent).setup().get();
        // Tapping the first row of the preference list opens the size choices as a dialog.
        activity.getListView().performItemClick(null, 0, 0);
        idle(); // the list of sizes is drawn before it can be tapped
        // Position 0 is the 9-cell size and position 1 the 16-cell one, as the tests below show.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        idle();
        activity.finish();
        // The settings return RESULT_CANCELED with no data, so the main screen must read the
        // choice from the stored preference.
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
    }

    @Test
    public void aNewSizeRestartsTheGameAtThatSize() {
        MainActivity main = launch().get();
        changeDifficulty(main, 1);
        assertTrue(main.isFinishing());

        // The restart intent is launched by hand, and the new activity reads 16 cells: a 4 by 4
        // grid whose last tile, 15, is hidden.
        Intent restart = shadowOf(main).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        GridLayout grid = activity.findViewById(R.id.grid);
        assertEquals(16, grid.getChildCount());
        assertEquals(4, grid.getColumnCount());
        assertEquals("15", activity.tiles[14].getText().toString());
        assertEquals(View.INVISIBLE, activity.tiles[15].getVisibility());
        activity.findViewById(R.id.start3).performClick();
        fling(activity, 14, 1, 0);
        // Tile 14 moves from cell 14 into the empty cell 15, and the move counts.
        assertEquals(15, cellOf(activity, 14));
        assertEquals("Moves : 1", text(activity, R.id.moves3));

        insert("Moves", "highMoves", "16", "30");
        insert("Moves", "highMoves", "9", "20");
        // With the saved size now 16, the Moves page lists the 16-cell score of 30 and not the
        // better 9-cell score of 20.
        assertEquals("1 old 30", HighScoreTest.row(HighScoreTest.openHighScores()[1], 0));
    }

    @Test
    public void theSameSizeKeepsTheRunningGame() {
        MainActivity main = launch().get();
        main.findViewById(R.id.start3).performClick();
        changeDifficulty(main, 0);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        // The game started before opening the settings is still marked as running.
        assertTrue(main.isStarted);
    }

    @Test
    public void aSmallerSizeChosenBeforeRotationStartsAFreshBoard() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // commit writes at once, so the launch and the later recreate each see the value set just
        // before them.
        preferences.edit().putString("difficulty", "16").commit();
        ActivityController<MainActivity> controller = launch();
        preferences.edit().putString("difficulty", "9").commit();
        // The 9-cell value set while the 16-cell board ran is taken up on recreation, giving 9
        // tiles with the last one hidden.
        MainActivity activity = controller.recreate().get();
        assertEquals(9, ((GridLayout) activity.findViewById(R.id.grid)).getChildCount());
        assertEquals(View.INVISIBLE, activity.tiles[8].getVisibility());
    }
}
