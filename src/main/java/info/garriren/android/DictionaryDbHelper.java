/*
 * Fills the words table on first open by reading the bundled text asset line by line. WordDao then
 * reads the table through openDatabase. The NOCASE collation on word makes equality look-ups and
 * sorting ignore ASCII case.
 */
package info.garriren.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The dictionary database. On first open it is filled from assets/dictionary.txt, one entry a
 * line: the word, a tab, and the entry "definition HTML@example@synonyms".
 */
public class DictionaryDbHelper extends SQLiteOpenHelper {

    private final Context context;

    public DictionaryDbHelper(Context context) {
        super(context, "dictionary.db", null, 1);
        this.context = context;
    }

    public SQLiteDatabase openDatabase() {
        return getReadableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE words (_id INTEGER PRIMARY KEY, word TEXT COLLATE NOCASE, definition TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getAssets().open("dictionary.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 splits only at the first tab, so any later tabs stay inside the
                // entry. For example, "buku", a tab and "<b>buku</b> 书@@" give the word buku and
                // everything after the first tab.
                String[] fields = line.split("\t", 2);
                // Lines with no tab, blank lines included, are skipped without an error.
                if (fields.length == 2) {
                    ContentValues values = new ContentValues();
                    values.put("word", fields[0]);
                    values.put("definition", fields[1]);
                    db.insert("words", null, values);
                }
            }
        } catch (IOException e) {
            // A failed read is rethrown unchecked, which aborts onCreate's transaction, so the
            // table is not left half filled.
            throw new IllegalStateException("dictionary.txt cannot be read", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
