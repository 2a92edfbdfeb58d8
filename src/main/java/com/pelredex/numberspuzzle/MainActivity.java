/*
 * Runs a sliding picture puzzle on a square grid of TextView tiles in a GridLayout, with a timer,
 * a move counter and top-ten score tables. onCreate reads the grid size from preferences, works
 * out each cell's screen position into cellPositions, and creates the tiles and their layouts. It
 * then cuts a picture into one piece per tile and wires the buttons. A fling is reported to
 * onFling, which slides the tile under the finger into the empty cell when they are neighbours,
 * and ShuffleTask makes random legal slides in the same way. Both keep params, imgPos and emptyPos
 * in step, and all of them need onCreate to have filled cellPositions, tiles, params and
 * homeParams first. A finished game is scored against SQLite tables, and the board and timer state
 * pass through the saved instance Bundle.
 */
package com.pelredex.numberspuzzle;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GestureDetectorCompat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as its own gesture listener, so the detector reports touches back here. Only onFling does
 * any work; the other callbacks return false or do nothing.
 */
public class MainActivity extends Activity implements GestureDetector.OnGestureListener{
    /**
     * Fed every touch that reaches the activity by onTouchEvent, and calls onFling when it sees a
     * fling.
     */
    private GestureDetectorCompat mDetector;
    SharedPreferences sharedPreferences;
    /**
     * tiles[i] is the tile numbered i + 1 and the owner of picture piece i. tiles[rectCount - 1]
     * is the blank tile that stands for the empty cell.
     */
    TextView[] tiles;
    /**
     * emptyPos is the cell index of the empty space, and the empty space is always tile rectCount -
     * 1. rectCount is expected to be a perfect square because the grid side is sqrt(rectCount); for
     * example, 9 gives a 3 by 3 grid.
     */
    int XLength, YLength, rectCount, emptyPos;
    // Screen position ("posx", "posy") of every grid cell, used for hit testing flings
    ArrayList<HashMap<String, Integer>> cellPositions;
    GridLayout gridLayout;
    /**
     * homeParams[i] is the layout tile i was created with, so it is also the layout of cell i. It
     * is not reassigned after onCreate.
     */
    GridLayout.LayoutParams[] params, homeParams;
    ImageView start;
    TextView pauseTV, time, moves;
    /**
     * Together with isPaused this gives the start button three states: running (isStarted), paused
     * (isPaused), or neither, which starts a new game.
     */
    boolean isStarted = false;
    /**
     * imgPos[c] is the index of the tile now in cell c. It starts as 0, 1, 2, … in onCreate, so
     * cell c holds tile c.
     */
    int[] imgPos;
    /**
     * Counted only while isStarted, and reset to 0 whenever a new game is shuffled.
     */
    int movesC = 0;
    /**
     * Wall-clock start of the current run of the timer. Every start, resume or onResume resets it,
     * and earlier time is carried in bankedMillis.
     */
    long startTime = 0;
    /**
     * Request code for the gallery picker, matched in onActivityResult.
     */
    int RESULT_LOAD_IMAGE = 100;
    /**
     * bankedMillis holds the elapsed milliseconds banked before the current run. totalMillis holds
     * the total at the last timer tick.
     */
    long bankedMillis, totalMillis;
    /**
     * Null while the built-in picture is shown; set only after a picked file decodes.
     * onRestoreInstanceState reloads the picture from it.
     */
    String picturePath;
    LinearLayout menuLinear;
    /**
     * Set by the first back press and cleared 2 seconds later, so only a second press inside that
     * window exits.
     */
    boolean doubleBackToExitPressedOnce, isPaused = false;
    private AdView mAdView;

    Handler timerHandler = new Handler();
    /**
     * Ticks once a second by reposting itself, until removeCallbacks stops it. Each tick redraws
     * the time and refreshes totalMillis, which the pause, onPause and win paths bank.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The total time is the current run plus the banked time. Example: bankedMillis 65000
            // and 5000 ms since startTime give 70000, shown as "Time : 1:10".
            long millis = System.currentTimeMillis() - startTime + bankedMillis;
            int seconds = (int) (millis / 1000);
            int minutes = seconds / 60;
            seconds = seconds % 60;
            time.setText(String.format("Time : %d:%02d", minutes, seconds));
            totalMillis = millis;
            // Reposting here keeps the tick going. A tick posted twice, for example by a resume
            // while already running, would run two chains at once.
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Ads are set up and a banner request is built that treats the emulator as a test device.
        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
        mAdView = findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView.loadAd(adRequest);
        menuLinear = findViewById(R.id.menu_linear);
        pauseTV = findViewById(R.id.pause_textView);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The difficulty preference is stored as a string holding the tile count. The default "9"
        // gives a 3 by 3 grid, and parseInt throws NumberFormatException on text that is not a
        // number.
        rectCount = Integer.parseInt(sharedPreferences.getString("difficulty", "9"));
        // The empty cell starts in the last cell, bottom right, where the blank tile is created.
        emptyPos = rectCount - 1;
        imgPos = new int[rectCount];
        mDetector = new GestureDetectorCompat(this, this);

        start = findViewById(R.id.start3);
        tiles = new TextView[rectCount];
        time = findViewById(R.id.time3);
        moves = findViewById(R.id.moves3);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The status bar height is looked up by resource name. If the platform has no such
        // resource it stays 0, and the usable height is the full display height.
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        int width = displaymetrics.widthPixels;
        int height = displaymetrics.heightPixels - statusBarHeight;
        cellPositions = new ArrayList<HashMap<String, Integer>>();

        int XPos, YPos;
        // Portrait uses the full width for a square grid; landscape leaves room beside the grid.
        if (width < height) {
            // Square tiles share the width. Example: width 1080 with 9 tiles gives sqrt 3 and 360
            // px tiles; with 16 tiles it gives 270 px.
            XLength = (int) (width / (Math.sqrt(tiles.length)));
            YLength = (int) (width / (Math.sqrt(tiles.length)));
            for (int i = 0; i < tiles.length; i++) {
                XPos = (int) (i % Math.sqrt(tiles.length));
                YPos = (int) (i / Math.sqrt(tiles.length));
                HashMap<String, Integer> hash = new HashMap<String, Integer>();
                // The x offset is the width left over after the tiles, so the grid is placed
                // against the right edge. Example: width 1000 and 9 tiles give 333 px tiles and an
                // offset of 1000 - 999 = 1.
                hash.put("posx", ((int) (XLength * XPos + (width - XLength * Math.sqrt(tiles.length)))));
                // In portrait the cells start below the status bar and the details_bar dimension,
                // so posy must add both to match the drawn grid.
                hash.put("posy", ((int) (YLength * YPos + (statusBarHeight) + getResources().getDimension(R.dimen.details_bar))));
                cellPositions.add(hash);
                imgPos[i] = i;
            }
        } else {
            // Landscape splits the width into sqrt(rectCount) + 2 columns and uses four fifths of
            // the height. Example: 1920 by 1080 with 9 tiles gives XLength 384, YLength (1080 -
            // 216) / 3 = 288 and an x offset of 1920 - 1152 = 768.
            XLength = (int) (width / ((Math.sqrt(tiles.length) + 2)));
            YLength = (int) ((height - height / 5) / (Math.sqrt(tiles.length)));
            for (int i = 0; i < tiles.length; i++) {
                XPos = (int) (i % Math.sqrt(tiles.length));
                YPos = (int) (i / Math.sqrt(tiles.length));
                HashMap<String, Integer> hash = new HashMap<String, Integer>();
                hash.put("posx", (int) (XLength * XPos + (width - XLength * Math.sqrt(tiles.length))));
                // In landscape the cell y positions add only the status bar height, with no
                // details bar.
                hash.put("posy", YLength * YPos + statusBarHeight);
                cellPositions.add(hash);
                imgPos[i] = i;
            }
        }

        params = new GridLayout.LayoutParams[rectCount];
        homeParams = new GridLayout.LayoutParams[rectCount];
        gridLayout = findViewById(R.id.grid);
        gridLayout.setBackgroundColor(getResources().getColor(R.color.box_color));
        // Clears any child views from the layout file before the tiles are added, so the grid
        // holds only these tiles in index order.
        gridLayout.removeAllViews();
        // The column and row counts are sqrt(rectCount), truncated to an int.
        gridLayout.setColumnCount((int) (Math.sqrt(tiles.length)));
        gridLayout.setRowCount((int) (Math.sqrt(tiles.length)));
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = new TextView(this);
            Typeface font = Typeface.createFromAsset(getAssets(), "Chantelli_Antiqua.ttf");
            tiles[i].setTypeface(font);
            tiles[i].setText("" + (i + 1));
            // The number is sized to a fifth of the tile height, in sp. Example: 360 / 5 = 72 sp,
            // using integer division.
            tiles[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, YLength/5);
            tiles[i].setGravity(Gravity.CENTER);
            gridLayout.addView(tiles[i]);
            params[i] = new GridLayout.LayoutParams();
            params[i].width = XLength;
            params[i].height = YLength;
            XPos = (int) (i % Math.sqrt(tiles.length));
            YPos = (int) (i / Math.sqrt(tiles.length));
            // Row YPos and column XPos put tile i in cell i: with 3 columns, tile 5 goes to row 1,
            // column 2.
            params[i].rowSpec = GridLayout.spec(YPos);
            params[i].columnSpec = GridLayout.spec(XPos);
            tiles[i].setLayoutParams(params[i]);
            // The solved check in onFling compares params[i] with homeParams[i] by reference. The
            // board therefore counts as solved only when every tile again holds the layout object
            // recorded here.
            homeParams[i] = (GridLayout.LayoutParams) tiles[i].getLayoutParams();
        }
        // The built-in picture is used until one is picked or restored.
        Bitmap srcBmp = BitmapFactory.decodeResource(getResources(),
                R.drawable.golden_gate_bridge);
        splitImage(srcBmp);
        // A single button pauses a running game, resumes a paused one, or starts a new shuffled
        // game.
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStarted) {
                    // Stopping the ticks leaves totalMillis at the last tick, which the resume
                    // branch banks.
                    timerHandler.removeCallbacks(timerRunnable);
                    start.setImageResource(R.drawable.play);
                    isStarted = false;
                    gridLayout.setVisibility(View.INVISIBLE);
                    menuLinear.setVisibility(View.VISIBLE);
                    pauseTV.setVisibility(View.VISIBLE);
                    isPaused =  true;
                } else if (isPaused) {
                    // Resuming banks the time so far and starts a new run, so the paused interval
                    // is not counted.
                    bankedMillis = totalMillis;
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 0);
                    start.setImageResource(R.drawable.pause);
                    isStarted = true;
                    gridLayout.setVisibility(View.VISIBLE);
                    menuLinear.setVisibility(View.GONE);
                    pauseTV.setVisibility(View.GONE);
                    isPaused = false;
                } else {
                    // A new game hides the blank tile, starts the timer from zero and shuffles.
                    // The shuffle's moves arrive later on the UI thread, so the counter reset
                    // below still leaves it at 0.
                    tiles[rectCount - 1].setVisibility(View.INVISIBLE);
                    startTime = System.currentTimeMillis();
                    timerHandler.postDelayed(timerRunnable, 0);
                    start.setImageResource(R.drawable.pause);
                    isStarted = true;
                    ShuffleTask shuffleTask = new ShuffleTask();
                    shuffleTask.execute();
                    movesC = 0;
                    moves.setText("Moves : " + movesC);
                    // The runnable posted above only runs after this handler returns, so it
                    // already sees bankedMillis reset to 0.
                    bankedMillis = 0;
                }
            }
        });

        Button restart = findViewById(R.id.restart_button);
        // Starts a fresh shuffled game from the pause menu, zeroing moves and banked time and
        // hiding the menu again. isPaused ends false.
        restart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                start.setImageResource(R.drawable.pause);
                isStarted = true;
                ShuffleTask shuffleTask = new ShuffleTask();
                shuffleTask.execute();
                movesC = 0;
                moves.setText("Moves : " + movesC);
                bankedMillis = 0;
                isPaused = true;
                gridLayout.setVisibility(View.VISIBLE);
                menuLinear.setVisibility(View.GONE);
                pauseTV.setVisibility(View.GONE);
                isPaused = false;
            }
        });

        final Button resume = findViewById(R.id.resume_button);
        // Does the same as the start button's paused branch: banks totalMillis, starts a new run
        // and hides the menu.
        resume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bankedMillis = totalMillis;
                startTime = System.currentTimeMillis();
                timerHandler.postDelayed(timerRunnable, 0);
                start.setImageResource(R.drawable.pause);
                isStarted = true;
                gridLayout.setVisibility(View.VISIBLE);
                menuLinear.setVisibility(View.GONE);
                pauseTV.setVisibility(View.GONE);
                isPaused = false;
            }
        });

        ImageView add = findViewById(R.id.add3);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below API 23 the storage permission is granted at install, so the picker opens
                // at once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, RESULT_LOAD_IMAGE);
                } else {
                    if (checkSelfPermission(
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULT_LOAD_IMAGE);
                    } else {
                        // When the permission is missing this click only asks for it, with request
                        // code 1, and opens no picker; a later tap opens it once granted.
                        ActivityCompat.requestPermissions(MainActivity.this,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                }

            }
        });

        ImageView high = findViewById(R.id.high_score);
        high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the score tables written by the win dialog in onFling.
                Intent i = new Intent(MainActivity.this, HighScoreActivity.class);
                startActivity(i);
            }
        });

        ImageView settings = findViewById(R.id.settings);
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                // Request code 101 makes onActivityResult check whether the difficulty changed.
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Time spent away is not counted. The run is stopped here and banked into bankedMillis, and
        // onResume starts a new run from the current time.
        timerHandler.removeCallbacks(timerRunnable);
        bankedMillis = totalMillis;
        if (mAdView != null) {
            mAdView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming the ad banner pairs with the pause in onPause.
        mAdView.resume();
        // Only a running game restarts its ticks. A paused or unstarted game keeps the timer
        // stopped, with its time still banked.
        if (isStarted) {
            startTime = System.currentTimeMillis();
            timerHandler.postDelayed(timerRunnable, 0);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves the board (empty cell and cell-to-tile map), the timer parts, the move count, the
        // picture path and the pause state, so a rebuilt activity can lay the tiles out again.
        savedInstanceState.putInt("imptypos", emptyPos);
        savedInstanceState.putIntArray("imgPos", imgPos);
        savedInstanceState.putBoolean("isStarted", isStarted);
        savedInstanceState.putInt("movesC", movesC);
        savedInstanceState.putLong("startTime", startTime);
        // The shown time text is saved so it can be redrawn straight away, before any tick.
        savedInstanceState.putString("time", time.getText().toString());
        savedInstanceState.putLong("blong", bankedMillis);
        savedInstanceState.putLong("along", totalMillis);
        savedInstanceState.putString("picturePath", picturePath);
        savedInstanceState.putBoolean("isPaused", isPaused);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // onCreate has already built a solved board at the current difficulty, and the saved
        // arrays are applied on top of it; a board of another size is not restored.
        super.onRestoreInstanceState(savedInstanceState);
        // Example: a 9-cell board saved before the difficulty was changed to 16 is dropped, and
        // the fresh solved 4 by 4 board from onCreate stays.
        if (savedInstanceState.getIntArray("imgPos").length != rectCount) {
            return;
        }
        emptyPos = savedInstanceState.getInt("imptypos");
        imgPos = savedInstanceState.getIntArray("imgPos");
        isStarted = savedInstanceState.getBoolean("isStarted");
        movesC = savedInstanceState.getInt("movesC");
        startTime = savedInstanceState.getLong("startTime");
        totalMillis = savedInstanceState.getLong("along");
        bankedMillis = savedInstanceState.getLong("blong");
        picturePath = savedInstanceState.getString("picturePath");
        isPaused = savedInstanceState.getBoolean("isPaused");
        // Paused shows the menu over a hidden grid; otherwise the grid is shown and the menu
        // hidden.
        if (isPaused) {
            gridLayout.setVisibility(View.INVISIBLE);
            menuLinear.setVisibility(View.VISIBLE);
            pauseTV.setVisibility(View.VISIBLE);
        } else {
            gridLayout.setVisibility(View.VISIBLE);
            menuLinear.setVisibility(View.INVISIBLE);
            pauseTV.setVisibility(View.INVISIBLE);
        }

        // The button icon matches the state: pause while running, play otherwise.
        if (isStarted) {
            start.setImageResource(R.drawable.pause);
        } else {
            start.setImageResource(R.drawable.play);
        }
        moves.setText("Moves : " + movesC);
        time.setText(savedInstanceState.getString("time"));
        // imgPos[i] names the tile that sat in cell i, and cell i's layout is homeParams[i].
        // Handing that same object back restores the board and also keeps the reference-based
        // solved test working.
        for (int i = 0; i < imgPos.length; i++) {
            params[imgPos[i]] = homeParams[i];
            tiles[imgPos[i]].setLayoutParams(params[imgPos[i]]);
        }
        // The picture is cut again for the restored tiles, from the picked file when there is one.
        if (picturePath != null) {
            Bitmap srcBmp = BitmapFactory.decodeFile(picturePath);
            splitImage(srcBmp);
        } else {
            Bitmap srcBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.golden_gate_bridge);
            splitImage(srcBmp);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public void onBackPressed() {
        // The second back press within the window does the normal back action and leaves the
        // activity.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Press back again to exit", Toast.LENGTH_SHORT).show();
            // Clears the flag after 2000 ms, so a later single press shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch is passed to the detector first, which is how flings reach onFling; the
        // normal handling still runs after it.
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Holds a tile index, then a cell's tile during the imgPos swap.
        int t;
        // Swap the flung tile with the empty cell if it is adjacent and the fling points towards it
        for (int i = 0; i < tiles.length; i++) {
            // Only the cell under the start point of the fling is considered. Its neighbours are
            // found by comparing stored screen positions, so the positions in cellPositions must
            // match where the grid is actually drawn.
            if ((e1.getX() > cellPositions.get(i).get("posx")) && (e1.getY() > cellPositions.get(i).get("posy")) && (e1.getX() < (cellPositions.get(i).get("posx") + XLength))
                    && (e1.getY() < (cellPositions.get(i).get("posy") + YLength))) {
                // First case: cell i's right edge is the empty cell's left edge in the same row,
                // and the finger moved right. Example: with 360 px tiles and offset 0, cell 0 at x
                // 0 and empty cell 1 at x 360 give 0 + 360 - 360 = 0.
                if ((((cellPositions.get(i).get("posx") + XLength) - cellPositions.get(emptyPos).get("posx")) == 0)
                        && (((cellPositions.get(i).get("posy")) - cellPositions.get(emptyPos).get("posy")) == 0)
                        && (e1.getX() < e2.getX())) {
                    // The tile t in cell i and the blank tile exchange layouts. The params swap
                    // after it keeps params[x] equal to the layout that tile x holds, and the
                    // imgPos swap and emptyPos move keep the cell map in step.
                    t = imgPos[i];
                    tiles[rectCount - 1].setLayoutParams(params[t]);
                    tiles[t].setLayoutParams(params[rectCount - 1]);
                    GridLayout.LayoutParams temp[] = new GridLayout.LayoutParams[2];
                    temp[0] = params[t];
                    temp[1] = params[rectCount - 1];
                    params[t] = temp[1];
                    params[rectCount - 1] = temp[0];
                    t = imgPos[emptyPos];
                    imgPos[emptyPos] = imgPos[i];
                    imgPos[i] = t;
                    emptyPos = i;
                    // Flings slide tiles even before a game is started, but only moves during a
                    // running game are counted.
                    if (isStarted) {
                        movesC++;
                        moves.setText("Moves : " + movesC);
                    }
                } else if ((((cellPositions.get(i).get("posy") + YLength) - cellPositions.get(emptyPos).get("posy")) == 0)
                        && (((cellPositions.get(i).get("posx")) - cellPositions.get(emptyPos).get("posx")) == 0)
                        && (e1.getY() < e2.getY())) {
                    // Second case: cell i is directly above the empty cell in the same column, and
                    // the finger moved down.
                    t = imgPos[i];
                    tiles[rectCount - 1].setLayoutParams(params[t]);
                    tiles[t].setLayoutParams(params[rectCount - 1]);
                    GridLayout.LayoutParams temp[] = new GridLayout.LayoutParams[2];
                    temp[0] = params[t];
                    temp[1] = params[rectCount - 1];
                    params[t] = temp[1];
                    params[rectCount - 1] = temp[0];
                    t = imgPos[emptyPos];
                    imgPos[emptyPos] = imgPos[i];
                    imgPos[i] = t;
                    emptyPos = i;
                    if (isStarted) {
                        movesC++;
                        moves.setText("Moves : " + movesC);
                    }
                } else if (((cellPositions.get(emptyPos).get("posx") + XLength) - cellPositions.get(i).get("posx")) == 0
                        && (((cellPositions.get(emptyPos).get("posy")) - cellPositions.get(i).get("posy")) == 0)
                        && (e1.getX() > e2.getX())) {
                    // Third case: the empty cell is directly left of cell i in the same row, and
                    // the finger moved left.
                    t = imgPos[i];
                    tiles[rectCount - 1].setLayoutParams(params[t]);
                    tiles[t].setLayoutParams(params[rectCount - 1]);
                    GridLayout.LayoutParams temp[] = new GridLayout.LayoutParams[2];
                    temp[0] = params[t];
                    temp[1] = params[rectCount - 1];
                    params[t] = temp[1];
                    params[rectCount - 1] = temp[0];
                    t = imgPos[emptyPos];
                    imgPos[emptyPos] = imgPos[i];
                    imgPos[i] = t;
                    emptyPos = i;
                    if (isStarted) {
                        movesC++;
                        moves.setText("Moves : " + movesC);
                    }
                } else if ((((cellPositions.get(emptyPos).get("posy") + YLength) - cellPositions.get(i).get("posy")) == 0)
                        && ((cellPositions.get(i).get("posx")) - cellPositions.get(emptyPos).get("posx") == 0)
                        && (e1.getY() > e2.getY())) {
                    // Fourth case: the empty cell is directly above cell i in the same column, and
                    // the finger moved up.
                    t = imgPos[i];
                    tiles[rectCount - 1].setLayoutParams(params[t]);
                    tiles[t].setLayoutParams(params[rectCount - 1]);
                    GridLayout.LayoutParams temp[] = new GridLayout.LayoutParams[2];
                    temp[0] = params[t];
                    temp[1] = params[rectCount - 1];
                    params[t] = temp[1];
                    params[rectCount - 1] = temp[0];
                    t = imgPos[emptyPos];
                    imgPos[emptyPos] = imgPos[i];
                    imgPos[i] = t;
                    emptyPos = i;
                    if (isStarted) {
                        movesC++;
                        moves.setText("Moves : " + movesC);
                    }
                }
            }
        }
        // Counts the tiles whose layout is the one they began with; all rectCount of them means
        // the picture is whole.
        int count = 0;
        for (int i = 0; i < tiles.length; i++) {
            if (params[i] == homeParams[i]) {
                count++;
            }
        }
        // A win counts only during a running game. It shows the blank tile so the full picture
        // appears, stops the timer and sets the button back to play.
        if (count == rectCount && isStarted) {
            tiles[rectCount - 1].setVisibility(View.VISIBLE);
            isPaused = false;
            isStarted = false;
            start.setImageResource(R.drawable.play);
            timerHandler.removeCallbacks(timerRunnable);
            // The recorded time is totalMillis, the total at the last once-a-second tick.
            bankedMillis = totalMillis;
            boolean htime = false, hmoves = false;

            // The database stays referenced by the save handlers below, which insert into it after
            // the dialog is shown.
            SqliteClass sqliteClass = new SqliteClass(this, "db", null, 1);
            final SQLiteDatabase sql = sqliteClass.getWritableDatabase();
            Cursor cursor1, cursor2;
            int rowValue;
            int tenthTime;
            int tenthMoves;

            // Takes at most the ten lowest times stored for the current difficulty; the difficulty
            // is passed as a bound argument.
            cursor1 = sql.rawQuery("select * from Time where difficulty = ? ORDER BY highTime limit 10", new String[]{sharedPreferences.getString("difficulty", "9")});
            cursor1.moveToFirst();
            // While fewer than ten times are stored, any finish qualifies for the time table.
            if (cursor1.getCount() < 10) {
                htime = true;
            } else {

                // Finds the largest of the ten rows, the tenth best, by scanning from the first
                // row. The first row is read once before the loop and again in it, which does not
                // change the maximum.
                tenthTime = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("highTime")));

                do {
                    rowValue = Integer.parseInt(cursor1.getString(cursor1.getColumnIndex("highTime")));
                    if (rowValue > tenthTime) {
                        tenthTime = rowValue;
                    }
                } while (cursor1.moveToNext());

                // Ties qualify. Example: if the tenth best is 90000 ms, a finish at 90000 or 85000
                // ms qualifies, and one at 95000 ms does not.
                if (tenthTime >= bankedMillis) {
                    htime = true;
                }
            }
            cursor1.close();
            // The same top-ten test for the move count, against the Moves table.
            cursor2 = sql.rawQuery("select * from Moves where difficulty = ? ORDER BY highMoves limit 10", new String[]{sharedPreferences.getString("difficulty", "9")});
            cursor2.moveToFirst();
            if (cursor2.getCount() < 10) {
                hmoves = true;
            } else {
                tenthMoves = Integer.parseInt(cursor2.getString(cursor2.getColumnIndex("highMoves")));
                do {
                    rowValue = Integer.parseInt(cursor2.getString(cursor2.getColumnIndex("highMoves")));
                    if (rowValue > tenthMoves) {
                        tenthMoves = rowValue;
                    }
                } while (cursor2.moveToNext());
                // Example: if the tenth best is 120 moves, a win in 120 or fewer moves qualifies.
                if (tenthMoves >= movesC) {
                    hmoves = true;
                }
            }
            cursor2.close();

            // No qualifying score gives a plain win dialog. Otherwise a dialog asks for a name and
            // saves only the scores that qualified.
            if (!htime && !hmoves) {
                Dialog dialog = new Dialog(this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.customdialog);
                TextView text = dialog.findViewById(R.id.textView);
                text.setText(" \nCongratulations,You Won\n ");
                dialog.show();
            } else {

                // Outside touches do not close this dialog, so it ends only through Save or
                // Cancel.
                final Dialog dialoghigh = new Dialog(this);
                dialoghigh.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialoghigh.setContentView(R.layout.customdialoghigh);
                TextView texthigh = dialoghigh.findViewById(R.id.textView2);
                final EditText editText = dialoghigh.findViewById(R.id.editText);
                Button buttonSave = dialoghigh.findViewById(R.id.saveScoreBtn);
                Button buttonCancel = dialoghigh.findViewById(R.id.cancelScoreBtn);
                dialoghigh.setCanceledOnTouchOutside(false);
                if (!htime && hmoves) {
                    texthigh.setText(" \nCongratulations,You Won with a moves high score\n ");
                    dialoghigh.show();
                    buttonSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("name", editText.getText().toString());
                            // Scores are stored as text, with the name typed in the dialog and the
                            // current difficulty string.
                            contentValues2.put("highMoves", "" + movesC);
                            contentValues2.put("difficulty", sharedPreferences.getString("difficulty", "9"));
                            sql.insert("Moves", null, contentValues2);
                            dialoghigh.dismiss();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialoghigh.dismiss();
                        }
                    });
                } else if (htime && !hmoves) {
                    texthigh.setText(" \nCongratulations,You Won with a time high score\n ");
                    dialoghigh.show();
                    buttonSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", editText.getText().toString());
                            // The time saved is bankedMillis, which the win path has just set to
                            // the last tick's total.
                            contentValues.put("highTime", "" + bankedMillis);
                            contentValues.put("difficulty", sharedPreferences.getString("difficulty", "9"));
                            sql.insert("Time", null, contentValues);
                            dialoghigh.dismiss();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialoghigh.dismiss();
                        }
                    });
                } else if (htime && hmoves) {
                    texthigh.setText(" \nCongratulations,You Won with a both time and moves high score\n ");
                    dialoghigh.show();
                    buttonSave.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both qualified, so one row goes to each table under the same name.
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("name", editText.getText().toString());
                            contentValues2.put("highMoves", "" + movesC);
                            contentValues2.put("difficulty", sharedPreferences.getString("difficulty", "9"));
                            sql.insert("Moves", null, contentValues2);
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("name", editText.getText().toString());
                            contentValues.put("highTime", "" + bankedMillis);
                            contentValues.put("difficulty", sharedPreferences.getString("difficulty", "9"));
                            sql.insert("Time", null, contentValues);
                            dialoghigh.dismiss();
                        }
                    });
                    buttonCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialoghigh.dismiss();
                        }
                    });
                }
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker result that succeeded and carries data is read; a cancelled pick changes
        // nothing.
        if ((requestCode == RESULT_LOAD_IMAGE) && resultCode == RESULT_OK && (data != null)) {
            Uri selectedImage = data.getData();
            // The file path is read from the MediaStore DATA column of the picked item, and
            // decodeFile then loads it.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String path = cursor.getString(columnIndex);
            cursor.close();
            // A pick with no readable file keeps the picture that is shown.
            Bitmap srcBmp = BitmapFactory.decodeFile(path);
            if (srcBmp != null) {
                picturePath = path;
                splitImage(srcBmp);
            }
        } else if (requestCode == 101) {
            // The settings screen came back: if the tile count preference differs from this
            // board's size, the activity restarts.
            if (rectCount != Integer.parseInt(sharedPreferences.getString("difficulty", "9"))) {
                // Finishing and restarting with the same intent makes onCreate rebuild the grid at
                // the new size.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
            }
        }
    }

    /**
     * Cuts the bitmap into one piece per tile and sets piece i as tile i's background, so each
     * tile shows its part of the picture whichever cell it sits in.
     */
    public void splitImage(Bitmap srcBmp) {
        // extractThumbnail scales and centre-crops to 3 tiles wide and 3 tiles high, whatever the
        // grid size. Example: 360 px tiles give a 1080 by 1080 bitmap.
        Bitmap dstBmp = ThumbnailUtils.extractThumbnail(srcBmp, XLength * 3, YLength * 3);
        for (int i = 0; i < tiles.length; i++) {
            int XPos = (int) (i % (Math.sqrt(rectCount)));
            int YPos = (int) (i / (Math.sqrt(rectCount)));
            // Piece size is the thumbnail side divided by the grid side. Example: a 1080 px
            // thumbnail on a 3 by 3 grid gives 360 px pieces, and piece 5 (column 2, row 1) starts
            // at (720, 360).
            final Bitmap piece = Bitmap.createBitmap(dstBmp, XPos * ((dstBmp.getWidth() / ((int) Math.sqrt(rectCount)))),
                    YPos * ((dstBmp.getHeight() / (int) (Math.sqrt(rectCount)))), (dstBmp.getWidth() / (int) (Math.sqrt(rectCount))),
                    (dstBmp.getHeight() / (int) (Math.sqrt(rectCount))));
            final BitmapDrawable pieceDrawable = new BitmapDrawable(getResources(), piece);
            // Drops any earlier background before the new piece is set, as happens when a picked
            // picture replaces the current one.
            tiles[i].setBackgroundResource(0);
            tiles[i].setBackground(pieceDrawable);
        }
        // The blank tile is hidden and its number cleared each time a picture is cut, so the empty
        // cell always shows as a gap.
        tiles[rectCount - 1].setVisibility(View.INVISIBLE);
        tiles[rectCount - 1].setText("");
    }

    // Shuffles the board by attempting random moves into the empty cell
    private class ShuffleTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Picks 1000 random cell indexes in the background and publishes each one, so all board
         * changes happen in onProgressUpdate.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            int i;
            // Each index runs from 0 to rectCount - 1. An attempt moves a tile only when that cell
            // is next to the empty cell, so fewer than 1000 slides happen.
            for (i = 0; i < 1000; i++) {
                int num = (int) (Math.random() * rectCount);
                publishProgress(num);
            }
            return i;
        }

        /**
         * Runs on the UI thread, so it can change the views and the shared params, imgPos and
         * emptyPos without racing onFling's reads. Moves made here are not counted, and since
         * every change is a legal slide the board stays solvable.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            // The picked cell is directly left of the empty cell in the same row; it uses the same
            // edge test as onFling but has no fling direction.
            if ((((cellPositions.get(values[0]).get("posx") + XLength))
                    - cellPositions.get(emptyPos).get("posx")) == 0
                    && ((cellPositions.get(values[0]).get("posy")) - cellPositions.get(emptyPos).get("posy")) == 0) {
                // Swaps the params entries first and then applies them. This leaves each tile
                // holding the layout that params lists for it, just as the order in onFling does.
                int num = imgPos[values[0]];
                GridLayout.LayoutParams temp[] = new GridLayout.LayoutParams[2];
                temp[0] = params[num];
                temp[1] = params[rectCount - 1];
                params[num] = temp[1];
                params[rectCount - 1] = temp[0];
                tiles[rectCount - 1].setLayoutParams(params[rectCount - 1]);
                tiles[num].setLayoutParams(params[num]);
                num = imgPos[emptyPos];
                imgPos[emptyPos] = imgPos[values[0]];
                imgPos[values[0]] = num;
                emptyPos = values[0];
            } else if ((((cellPositions.get(values[0]).get("posy") + YLength))
                    - cellPositions.get(emptyPos).get("posy")) == 0
                    && ((cellPositions.get(values[0]).get("posx")) - cellPositions.get(emptyPos).get("posx") == 0)) {
                // The picked cell is directly above the empty cell in the same column.
                int num = imgPos[values[0]];
                GridLayout.LayoutParams tempparams[] = new GridLayout.LayoutParams[2];
                tempparams[0] = params[num];
                tempparams[1] = params[rectCount - 1];
                params[num] = tempparams[1];
                params[rectCount - 1] = tempparams[0];
                tiles[rectCount - 1].setLayoutParams(params[rectCount - 1]);
                tiles[num].setLayoutParams(params[num]);
                num = imgPos[emptyPos];
                imgPos[emptyPos] = imgPos[values[0]];
                imgPos[values[0]] = num;
                emptyPos = values[0];
            } else if (cellPositions.get(emptyPos).get("posx") + XLength
                    - cellPositions.get(values[0]).get("posx") == 0
                    && ((cellPositions.get(emptyPos).get("posy")) - cellPositions.get(values[0]).get("posy") == 0)) {
                // The empty cell is directly left of the picked cell in the same row.
                int num = imgPos[values[0]];
                GridLayout.LayoutParams tempparams[] = new GridLayout.LayoutParams[2];
                tempparams[0] = params[num];
                tempparams[1] = params[rectCount - 1];
                params[num] = tempparams[1];
                params[rectCount - 1] = tempparams[0];
                tiles[rectCount - 1].setLayoutParams(params[rectCount - 1]);
                tiles[num].setLayoutParams(params[num]);
                num = imgPos[emptyPos];
                imgPos[emptyPos] = imgPos[values[0]];
                imgPos[values[0]] = num;
                emptyPos = values[0];

            } else if ((((cellPositions.get(emptyPos).get("posy") + YLength))
                    - cellPositions.get(values[0]).get("posy")) == 0
                    && (cellPositions.get(values[0]).get("posx") - cellPositions.get(emptyPos).get("posx") == 0)) {
                // The empty cell is directly above the picked cell in the same column. A cell that
                // is not a neighbour, including the empty cell itself, matches none of the four
                // tests and is skipped.
                int num = imgPos[values[0]];
                GridLayout.LayoutParams tempparams[] = new GridLayout.LayoutParams[2];
                tempparams[0] = params[num];
                tempparams[1] = params[rectCount - 1];
                params[num] = tempparams[1];
                params[rectCount - 1] = tempparams[0];
                tiles[rectCount - 1].setLayoutParams(params[rectCount - 1]);
                tiles[num].setLayoutParams(params[num]);
                num = imgPos[emptyPos];
                imgPos[emptyPos] = imgPos[values[0]];
                imgPos[values[0]] = num;
                emptyPos = values[0];
            }
        }
    }
}
