/*
 * Creates the per-user SQLite file with two tables, history (which adds a text date) and
 * bookmarks. Each table has an INTEGER PRIMARY KEY _id that SQLite assigns in rising order on
 * insert, and BookmarkHistoryDao sorts on it.
 */
package info.garriren.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's own database: the look-up history and the bookmarks.
 */
public class BookmarkDbHelper extends SQLiteOpenHelper {

    public BookmarkDbHelper(Context context) {
        super(context, "bookmarks.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, word TEXT, definition TEXT, date TEXT)");
        db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY, word TEXT, definition TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
