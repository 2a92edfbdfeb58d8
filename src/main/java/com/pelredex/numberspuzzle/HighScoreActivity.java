/*
 * Shows the puzzle's best results in two swipeable tabs: one ranks finishing times and the other
 * ranks move counts. onCreate binds a two-page adapter to the ViewPager and labels the tabs. The
 * adapter builds each page on demand from up to ten database rows for the difficulty saved in the
 * default shared preferences. It turns those rows into HighScoreObject entries and shows them in a
 * ListView. The preferences field is shared between the activity and the inner adapter.
 */
package com.pelredex.numberspuzzle;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

public class HighScoreActivity extends AppCompatActivity {

    /**
     * The adapter reads this when it builds each page, so it must be assigned before the pager
     * creates its pages.
     */
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_high_score);


        ViewPager mViewPager = findViewById(R.id.viewpager);
        TabLayout tabLayout = findViewById(R.id.marktstablayout);

        //Bind the Adapter to the viewPager
        mViewPager.setAdapter(new MyPagerAdapter());

        //Bind the tab layout to the view pager.
        tabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager creates one tab per adapter page, so tabs 0 and 1 exist only after
        // that call.
        tabLayout.getTabAt(0).setText("Top Times");
        tabLayout.getTabAt(1).setText("Top Moves");

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    }


    /**
     * Page 0 ranks by time and page 1 by moves; each page object is the ListView itself.
     */
    public class MyPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Return the number of Views that should be managed
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // The page object is the view itself.
            return (o == view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // this method instantiates the View to be displayed and adds it to the container and then returns it as the Object
            ListView listView = new ListView(HighScoreActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            listView.setLayoutParams(params);


            // A new helper opens the database for each page and is closed once the rows have been
            // read.
            SqliteClass sqliteClass = new SqliteClass(HighScoreActivity.this, "db", null, 1);
            SQLiteDatabase sql = sqliteClass.getWritableDatabase();

            ArrayList<HighScoreObject> highScoreObjects = new ArrayList<>();

            Cursor cursor;
            if (position==0) {
                // Lowest times come first, limited to ten, for the saved difficulty; "9" is used
                // when no difficulty has been saved.
                cursor = sql.rawQuery("select * from Time where difficulty = ? ORDER BY highTime limit 10", new String[]{sharedPreferences.getString("difficulty", "9")});

                // An empty result leaves the list with no rows; moveToFirst is needed so the
                // do-while starts on the first row.
                if (cursor != null && cursor.getCount()!=0) {

                    cursor.moveToFirst();

                    do {

                        // highTime is divided by 1000 into whole seconds, dropping the remainder;
                        // for example, 125400 gives 125 s, which is minute 2 and second 5, shown
                        // as "2:05".
                        int times = Integer.parseInt(cursor.getString(cursor.getColumnIndex("highTime")))/1000;

                        int minute = times/60;
                        int second = times%60;

                        HighScoreObject highScoreObject = new HighScoreObject();

                        // Rank within the sorted result, starting at 1.
                        highScoreObject.id = cursor.getPosition() + 1;
                        highScoreObject.name = cursor.getString(cursor.getColumnIndex("name"));
                        highScoreObject.highScore = String.format("%d:%02d", minute , second);
                        highScoreObjects.add(highScoreObject);

                    } while (cursor.moveToNext());
                }
            }else {
                // Fewest moves come first, limited to ten, and the count is shown as stored.
                cursor = sql.rawQuery("select * from Moves where difficulty = ? ORDER BY highMoves limit 10", new String[]{sharedPreferences.getString("difficulty", "9")});

                if (cursor != null && cursor.getCount()!=0) {

                    cursor.moveToFirst();

                    do {

                        HighScoreObject highScoreObject = new HighScoreObject();

                        highScoreObject.id = cursor.getPosition() + 1;
                        highScoreObject.name = cursor.getString(cursor.getColumnIndex("name"));
                        highScoreObject.highScore = cursor.getString(cursor.getColumnIndex("highMoves"));
                        highScoreObjects.add(highScoreObject);

                    } while (cursor.moveToNext());
                }
            }
            // The rows have already been copied into HighScoreObject values, so the cursor and
            // database can be closed before the list is shown.
            cursor.close();
            sqliteClass.close();

            Log.e("count",""+highScoreObjects.size());


            HighScoreListAdapter highScoreListAdapter = new HighScoreListAdapter(HighScoreActivity.this,highScoreObjects);

            listView.setAdapter(highScoreListAdapter);

            // The returned view is the key that isViewFromObject compares and that destroyItem
            // casts back to ListView.
            container.addView(listView);

            return listView;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the View
            container.removeView((ListView) object);
        }

    }
}
