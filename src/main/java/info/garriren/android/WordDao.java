/*
 * Runs two queries on the words table: a prefix search for suggestions and an exact look-up of one
 * entry. Each call gets the database from DictionaryDbHelper, which as a SQLiteOpenHelper reuses
 * its open handle.
 */
package info.garriren.android;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Look-ups in the dictionary database.
 */
public class WordDao {

    private final DictionaryDbHelper dbHelper;

    public WordDao(DictionaryDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Words that start with the text: the word in column 0, and the _id that CursorAdapter needs.
     */
    public Cursor searchWords(String text) {
        // LIKE with the text plus % matches words that begin with the text, ignoring ASCII case; a
        // % or _ in the text acts as a wildcard. At most 20 rows are returned.
        return database().rawQuery("SELECT word, _id FROM words WHERE word LIKE ? ORDER BY word LIMIT 20",
                new String[]{text + "%"});
    }

    public boolean hasWord(String word) {
        // A word whose stored entry is an empty string also counts as absent.
        return !lookupWord(word).equals("");
    }

    /**
     * The stored entry of the word, or "" when there is none.
     */
    public String lookupWord(String word) {
        Cursor cursor = database().rawQuery("SELECT definition FROM words WHERE word = ?",
                new String[]{word});
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    private SQLiteDatabase database() {
        return dbHelper.openDatabase();
    }
}
