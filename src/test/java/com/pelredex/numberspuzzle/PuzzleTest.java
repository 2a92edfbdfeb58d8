package com.pelredex.numberspuzzle;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Launches MainActivity as the phone does, through the manifest's launcher entry, and plays it by
 * touch. The shuffle's background work waits in {@link #shuffle} until a test runs it, and drawn
 * frames take no time, so the clock moves only when a test waits.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PuzzleTest {

    PausedExecutorService shuffle;

    @Before
    public void holdShuffle() {
        shuffle = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(shuffle);
        ShadowChoreographer.setFrameDelay(Duration.ZERO);
    }

    static ActivityController<MainActivity> launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.pelredex.numberspuzzle");
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static SQLiteDatabase db() {
        return new SqliteClass(RuntimeEnvironment.getApplication(), "db", null, 1).getWritableDatabase();
    }

    static void insert(String table, String column, String difficulty, String... scores) {
        SQLiteDatabase db = db();
        for (String score : scores) {
            ContentValues values = new ContentValues();
            values.put("name", "old");
            values.put(column, score);
            values.put("difficulty", difficulty);
            db.insert(table, null, values);
        }
    }

    static String[] ten(String score) {
        String[] scores = new String[10];
        Arrays.fill(scores, score);
        return scores;
    }

    /** Runs the queued shuffle and the slides it hands to the main thread. */
    void runShuffle() {
        shuffle.runAll();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A fling that starts in the middle of the cell and goes dx, dy cell lengths. */
    static void fling(MainActivity activity, int cell, int dx, int dy) {
        float x = activity.cellPositions.get(cell).get("posx") + activity.XLength / 2f;
        float y = activity.cellPositions.get(cell).get("posy") + activity.YLength / 2f;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x + dx * 30, y + dy * 30, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x + dx * 60, y + dy * 60, 0));
    }

    /** The cell whose layout the tile has now. */
    static int cellOf(MainActivity activity, int tile) {
        for (int cell = 0; ; cell++) {
            if (activity.tiles[tile].getLayoutParams() == activity.homeParams[cell]) {
                return cell;
            }
        }
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
