/*
 * Reads and writes the history and bookmarks tables, asking BookmarkDbHelper for the database on
 * each call. Both listings share one query ordered by descending _id, so the row inserted last
 * comes first. addHistory relies on that order: it deletes any existing row for the word and
 * inserts a fresh one.
 */
package info.garriren.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The look-up history and the bookmarks, each listed newest first.
 */
public class BookmarkHistoryDao {

    private final BookmarkDbHelper dbHelper;

    public BookmarkHistoryDao(BookmarkDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public List<WordEntry> getHistory(Context context) {
        return list("history");
    }

    public List<WordEntry> getBookmarks() {
        return list("bookmarks");
    }

    /**
     * A word looked up again moves to the top of the history.
     */
    public void addHistory(String word, String definition, String date) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deleting first keeps at most one history row per word; looking up buku, then makan, then
        // buku again lists buku before makan.
        db.delete("history", "word = ?", new String[]{word});
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("definition", definition);
        values.put("date", date);
        db.insert("history", null, values);
    }

    public void clearHistory() {
        dbHelper.getWritableDatabase().delete("history", null, null);
    }

    public boolean isBookmarked(String word) {
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(
                "SELECT 1 FROM bookmarks WHERE word = ?", new String[]{word});
        try {
            // moveToFirst is true only when at least one row matched, so one bookmark row and
            // several duplicate rows both count as bookmarked.
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    public void addBookmark(String word, String definition) {
        ContentValues values = new ContentValues();
        values.put("word", word);
        values.put("definition", definition);
        // The insert is unconditional, so adding the same word twice leaves two rows;
        // removeBookmark deletes every row for the word.
        dbHelper.getWritableDatabase().insert("bookmarks", null, values);
    }

    public void removeBookmark(String word) {
        dbHelper.getWritableDatabase().delete("bookmarks", "word = ?", new String[]{word});
    }

    private List<WordEntry> list(String table) {
        List<WordEntry> entries = new ArrayList<WordEntry>();
        Cursor cursor = dbHelper.getReadableDatabase().query(table, new String[]{"word", "definition"},
                null, null, null, null, "_id DESC");
        try {
            while (cursor.moveToNext()) {
                // Column 0 is word and column 1 is definition, in the order of the projection
                // above.
                entries.add(new WordEntry(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            // Closed in finally so the cursor is released even when reading a row throws.
            cursor.close();
        }
        return entries;
    }
}
