/*
 * Robolectric tests for the smaller screens: each builds an activity through its full lifecycle,
 * acts on it, then checks its views, the intents it started or the state it left behind. The
 * bookmark and text-size tests first drive a Word screen through the word helper, so they depend
 * on Word writing the bookmark store and reading the size preference that the other screens share.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void aboutShowsTheGivenPage() throws Exception {
        // Each page name becomes a file URL passed as the url extra, and the WebView shadow must
        // report exactly that URL as the last one loaded.
        for (String page : new String[] {"index", "tatabahasa", "imbuhan", "ganti"}) {
            String url = "file:///android_asset/" + page + ".html";
            Activity a = Robolectric.buildActivity(About.class,
                    new Intent(RuntimeEnvironment.getApplication(), About.class).putExtra("url", url)).setup().get();
            assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
            // Opening the asset throws if the page is absent from the assets, so this line also
            // proves the file exists.
            a.getAssets().open(page + ".html").close();
        }
    }

    @Test
    public void bookmarkedWordIsListedAndOpens() throws Exception {
        shadowOf(word("makan")).clickMenuItem(R.id.saveBookmark);
        Activity b = Robolectric.buildActivity(BookMarkedWords.class).setup().get();
        ListView list = b.findViewById(android.R.id.list);
        // The list's rows are filled on the main looper, so idling first lets getCount and
        // getChildAt see the saved bookmark.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("makan", ((TextView) row.findViewById(R.id.word)).getText().toString());
        row.performClick();
        Intent i = shadowOf(b).getNextStartedActivity();
        assertEquals(Word.class.getName(), i.getComponent().getClassName());
        assertEquals("makan", i.getStringExtra("eng"));
    }

    @Test
    public void chosenSizeSizesWordText() throws Exception {
        Activity s = Robolectric.buildActivity(MyPreferencesActivity.class).setup().get();
        PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings);
        ((ListPreference) f.findPreference("size")).setValue("24");
        Word w = word("makan");
        // The size 24 is in scaled pixels, so the TextView's pixel size should be 24 times
        // scaledDensity, within 0.01.
        assertEquals(24 * w.getResources().getDisplayMetrics().scaledDensity,
                ((TextView) w.findViewById(R.id.definition)).getTextSize(), 0.01f);
    }

    private Word word(String eng) throws Exception {
        return Robolectric.buildActivity(Word.class,
                new Intent(RuntimeEnvironment.getApplication(), Word.class).putExtra("eng", eng)).setup().get();
    }
}
