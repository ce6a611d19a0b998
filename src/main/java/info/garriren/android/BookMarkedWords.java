/*
 * Shows the stored bookmarks, newest first, with rows from BookmarkHistoryDao drawn by
 * WordListAdapter. When the table is empty, the layout's empty view is shown instead. The rows are
 * loaded in onResume, not in onCreate.
 */
package info.garriren.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Lists the words bookmarked on the Word screen; a tapped word opens it.
 */
public class BookMarkedWords extends AppCompatActivity {

    private BookmarkHistoryDao bookmarkStore;

    private WordListAdapter wordListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarked);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bookmarkStore = new BookmarkHistoryDao(new BookmarkDbHelper(getBaseContext()));
        // Both flags are false, so no row ever leads to the upgrade screen and every tap opens its
        // word.
        wordListAdapter = new WordListAdapter(this, false, false);

        ListView list = findViewById(android.R.id.list);
        // The empty view is attached before any rows load, so an empty bookmark table shows the
        // placeholder from the first frame.
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(wordListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a bookmark removed on the Word screen is gone here too.
        wordListAdapter.setEntries(bookmarkStore.getBookmarks());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
