/*
 * Displays one page in a WebView under a toolbar whose Up arrow acts as Back, taking the page
 * address from the starting intent's "url" extra.
 */
package info.garriren.android;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Shows the page whose address comes in the extra "url", one of the pages in assets/.
 */
public class About extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up is sent to the back action, so this screen returns to whichever screen opened it
            // instead of to a fixed parent.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
