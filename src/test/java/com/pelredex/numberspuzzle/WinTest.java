/*
 * Checks what happens when a running game is solved. The clock and the start icon stop and the
 * empty tile shows. A dialog says which of the time and moves lists for that difficulty the result
 * would enter, and saves the name and scores on request. A list is entered when it has fewer than
 * ten rows for the difficulty or the result is at least as good as its tenth best, compared as
 * numbers.
 */
package com.pelredex.numberspuzzle;

import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class WinTest extends PuzzleTest {

    /** Starts a game with no shuffle, slides tile 8 out and back after the given time: two moves. */
    static Dialog win(int seconds) {
        // The queued shuffle is never run, so the board stays solved and these two flings solve it
        // again in two moves.
        MainActivity activity = launch().get();
        activity.findViewById(R.id.start3).performClick();
        fling(activity, 7, 1, 0);
        wait(seconds);
        fling(activity, 8, -1, 0);
        return ShadowDialog.getLatestDialog();
    }

    static String message(Dialog dialog) {
        TextView high = dialog.findViewById(R.id.textView2);
        // Reads textView2 when the dialog has it and textView otherwise, with surrounding spaces
        // trimmed.
        return (high != null ? high : (TextView) dialog.findViewById(R.id.textView)).getText().toString().trim();
    }

    static String rows(String table) {
        StringBuilder rows = new StringBuilder();
        // Rows named 'old' are the seeded ones, so only what the dialog saved is returned, as
        // name, score and difficulty joined by spaces.
        Cursor cursor = db().rawQuery("select * from " + table + " where name != 'old'", null);
        while (cursor.moveToNext()) {
            rows.append(cursor.getString(0)).append(' ').append(cursor.getString(1)).append(' ').append(cursor.getString(2));
        }
        return rows.toString();
    }

    @Test
    public void winningAGameOffersToSaveTheScores() {
        // Another size's full lists don't count.
        insert("Time", "highTime", "16", ten("1000"));
        insert("Moves", "highMoves", "16", ten("1"));
        MainActivity activity = launch().get();
        // These slides happen with no game running, so no win is checked and no dialog appears.
        fling(activity, 7, 1, 0);
        fling(activity, 8, -1, 0);
        assertNull(ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.start3).performClick();
        fling(activity, 7, 1, 0);
        wait(5);
        fling(activity, 8, -1, 0);
        // On the win the empty tile shows again and the start icon turns to play.
        assertEquals(View.VISIBLE, activity.tiles[8].getVisibility());
        assertEquals(R.drawable.play, GameTest.icon(activity));
        wait(5);
        // Five more seconds pass but the clock still reads 0:05, so it stopped at the win.
        assertEquals("Time : 0:05", text(activity, R.id.time3));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Congratulations,You Won with a both time and moves high score", message(dialog));
        ((EditText) dialog.findViewById(R.id.editText)).setText("Ann");
        dialog.findViewById(R.id.saveScoreBtn).performClick();
        // Five seconds are stored as 5000 ms together with two moves, both under difficulty 9.
        assertEquals("Ann 5000 9", rows("Time"));
        assertEquals("Ann 2 9", rows("Moves"));
    }

    @Test
    public void aListIsBeatenWhenShortOrByTheTenthOrBetter() {
        insert("Time", "highTime", "9", ten("5000"));
        insert("Moves", "highMoves", "9", ten("1"));
        Dialog dialog = win(5);
        // 5000 ms equals the tenth best time, which is enough to enter, while two moves lose to
        // ten rows of 1.
        assertEquals("Congratulations,You Won with a time high score", message(dialog));
        dialog.findViewById(R.id.saveScoreBtn).performClick();
        // Saving with the name left empty stores an empty name, and only the beaten list gets a
        // row.
        assertEquals(" 5000 9", rows("Time"));
        assertEquals("", rows("Moves"));

        db().delete("Time", null, null);
        insert("Time", "highTime", "9", ten("4000"));
        db().delete("Moves", null, null);
        insert("Moves", "highMoves", "9", ten("2"));
        // Now 5000 ms is worse than the tenth time of 4000, while two moves equal the tenth best
        // of 2.
        dialog = win(5);
        assertEquals("Congratulations,You Won with a moves high score", message(dialog));
        dialog.findViewById(R.id.cancelScoreBtn).performClick();
        // Cancel saves nothing.
        assertEquals("", rows("Moves"));

        db().delete("Moves", null, null);
        insert("Moves", "highMoves", "9", ten("1"));
        // With both lists full of better results, only the plain win message shows.
        assertEquals("Congratulations,You Won", message(win(5)));
    }

    @Test
    public void theTenthTimeIsTakenInNumericOrder() {
        // As text, "10000" would be among the ten best and beat 9 seconds.
        insert("Time", "highTime", "9", "10000", "8000", "4000", "4000", "4000", "4000", "4000", "4000", "4000", "4000", "4000");
        insert("Moves", "highMoves", "9", ten("1"));
        // As numbers the ten best are nine times of 4000 and one of 8000, so 9000 ms misses the
        // list and only the plain message shows.
        assertEquals("Congratulations,You Won", message(win(9)));
    }
}
