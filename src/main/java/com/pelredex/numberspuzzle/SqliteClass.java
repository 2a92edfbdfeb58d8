package com.pelredex.numberspuzzle;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The high score database. The scores are handed in as strings, and their integer columns make
 * "ORDER BY highTime" and "ORDER BY highMoves" rank them as numbers.
 */
public class SqliteClass extends SQLiteOpenHelper {

    public SqliteClass(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Time (name TEXT, highTime INTEGER, difficulty TEXT)");
        db.execSQL("CREATE TABLE Moves (name TEXT, highMoves INTEGER, difficulty TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
