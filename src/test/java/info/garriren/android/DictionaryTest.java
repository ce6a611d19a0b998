/*
 * Robolectric tests that drive the Dictionary search screen through its real views and the app's
 * databases. Helpers write MyPrefsFile entries, type into the search box, read and click the hint
 * shown in the empty view, and turn the next started intent into short text such as "Word buku" or
 * a bare address. seed fills the history through BookmarkHistoryDao, and it must run before start,
 * because a fresh activity reads the stored state when it is created.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.*;
import android.view.inputmethod.CompletionInfo;
import android.widget.*;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The search screen, Dictionary, and the rules under it. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    private ActivityController<Dictionary> c;
    private Dictionary d;

    private void start() {
        // setup drives the activity to the resumed, visible state, and a window focus change is
        // sent after it.
        c = Robolectric.buildActivity(Dictionary.class).setup().windowFocusChanged(true);
        d = c.get();
    }

    /**
     * Only String and Boolean values are handled, and any other type fails the cast. commit writes
     * synchronously, so the next start already sees the value.
     */
    private void prefs(String key, Object v) {
        android.content.SharedPreferences.Editor e = RuntimeEnvironment.getApplication()
                .getSharedPreferences("MyPrefsFile", 0).edit();
        (v instanceof String ? e.putString(key, (String) v) : e.putBoolean(key, (Boolean) v)).commit();
    }

    private AutoCompleteTextView box() {
        return d.findViewById(R.id.word_box);
    }

    private void type(String text) {
        box().setText(text);
    }

    private void search() {
        // Sends the search action straight to the box, as the keyboard's search key would.
        box().onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
    }

    private CharSequence text() {
        return ((TextView) d.findViewById(android.R.id.empty)).getText();
    }

    private String hint() {
        return text().toString();
    }

    /** Clicks the hint's link that starts with text. */
    private void link(String text) {
        Spanned s = (Spanned) text();
        for (ClickableSpan c : s.getSpans(0, s.length(), ClickableSpan.class)) {
            // Every clickable span whose text begins with the given prefix is clicked, with a null
            // view.
            if (s.toString().startsWith(text, s.getSpanStart(c))) c.onClick(null);
        }
    }

    /** The next started screen: its address, or its class with "url" or "eng". */
    private String next() {
        Intent i = shadowOf(d).getNextStartedActivity();
        if (i == null) return null;
        // Intents that carry data are links, and they come back as the bare address.
        if (i.getData() != null) return i.getData().toString();
        String x = i.hasExtra("url") ? i.getStringExtra("url") : i.getStringExtra("eng");
        // getShortClassName begins with a dot for classes in the app package, so substring(1)
        // leaves "Word", and any extra is appended after a space.
        return i.getComponent().getShortClassName().substring(1) + (x == null ? "" : " " + x);
    }

    private ListView list() {
        return d.findViewById(android.R.id.list);
    }

    private String tap(int i) {
        // Builds a fresh row view for index i and clicks it, so the adapter's click handler runs
        // without any layout pass.
        list().getAdapter().getView(i, null, list()).performClick();
        return next();
    }

    private String row(int i) {
        WordEntry e = (WordEntry) list().getAdapter().getItem(i);
        return e.getWord() + "=" + e.getDefinition().split("@")[0];
    }

    private int shown(int id) {
        return d.findViewById(id).getVisibility();
    }

    private void seed(String... words) {
        BookmarkHistoryDao h = new BookmarkHistoryDao(new BookmarkDbHelper(RuntimeEnvironment.getApplication()));
        // Each word is stored as its own definition with an empty date; words seeded later get a
        // higher _id and list first.
        for (String w : words) h.addHistory(w, w, "");
    }

    private void idle() {
        // Runs the tasks queued on the main looper, such as posted list refreshes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startsInHistoryModeAndOpensTheDrawerOnlyTheFirstTime() {
        seed("buku", "makan");
        start();
        assertEquals(View.VISIBLE, shown(R.id.bookmark_word));
        assertEquals(View.VISIBLE, shown(R.id.clear_history));
        // makan was seeded last, so it is row 0.
        assertEquals("makan=makan", row(0));
        assertEquals("buku=buku", row(1));
        assertTrue(drawerOpen());
        // The second start expects the drawer to stay closed, so the first opening must be
        // remembered between activities.
        start();
        assertFalse(drawerOpen());
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) d.findViewById(R.id.drawer)).isDrawerOpen(Gravity.START);
    }

    @Test
    public void suggestionsStartWithTheTextAndPickingOneOpensWord() throws Exception {
        start();
        type("maka");
        ListAdapter a = box().getAdapter();
        // Polls up to 100 times at 20 ms intervals, about 2 s in all, until the filter has
        // published results.
        for (int i = 0; i < 100 && a.getCount() == 0; i++) {
            Thread.sleep(20); // the filter runs on its own thread
            idle();
        }
        assertEquals(2, a.getCount());
        // the window is GONE under Robolectric, so the box would not show it
        box().showDropDown();
        // Commits the suggestion at position 1, which the test expects to be makanan.
        box().onCommitCompletion(new CompletionInfo(1, 1, null));
        assertEquals("Word makanan", next());
    }

    @Test
    public void searchKeyOpensWordOrShowsTheNoResultHintOrAsksForAWord() {
        start();
        search();
        idle();
        java.util.ArrayList<View> bar = new java.util.ArrayList<>();
        // An empty search is expected to show one bar with the prompt to enter a word, found by
        // its text.
        d.getWindow().getDecorView().findViewsWithText(bar, "请输入你要查询的字", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, bar.size());
        type("buku");
        search();
        assertEquals("Word buku", next());
        type("bk");
        search();
        // bk matches no word, so the hint is expected to hold the no-result text and the three
        // links clicked below.
        assertTrue(hint().startsWith("没有查询结果"));
        link("使用网上版");
        assertEquals("http://www.dictionary.example/index.php?q=bk&d=1&strict=1&a=srch", next());
        link("了解");
        assertEquals("https://answers.dictionary.example/1/", next());
        link("到");
        assertEquals("https://answers.dictionary.example", next());
    }

    @Test
    public void affixHintsStripTheAffixOrOpenTheirPage() {
        start();
        // Each case holds the typed text, the affix named in the hint, the word left after
        // removal, and the help page.
        String[][] cases = {{"dimakan", "imbuhan di-", "makan", "imbuhan.html"},
                {"bukunya", "-nya", "buku", "ganti.html"}, {"setahun", "imbuhan se-", "tahun", "imbuhan.html"}};
        for (String[] c : cases) {
            type(c[0]);
            assertTrue(hint(), hint().startsWith("请移除 " + c[1]));
            link("移除");
            assertEquals(c[2], box().getText().toString());
            type(c[0]);
            // With ab typed, the link beginning with the remove text is expected to open the
            // affix's help page instead of editing the box.
            type("ab");
            link("移除");
            assertEquals("About file:///android_asset/" + c[3], next());
        }
    }

    @Test
    public void severalWordsGetRowsAndTheFourthAsksForTheUpgrade() {
        start();
        // Four words typed at once give one row each; the unknown xyz gets a no-result row, and
        // the fourth word gets the upgrade prompt.
        type("makanan buku xyz tahun");
        assertTrue(row(0).startsWith("makanan=<b>makan</b> <b>makan</b> 吃"));
        assertEquals("buku=<b>buku</b> 书；本子", row(1));
        assertEquals("xyz=没有查询结果", row(2));
        assertEquals("tahun=按此升级", row(3));
        // Without the upgrade, index 3 opens BuyMulti while index 1 still opens its word.
        assertEquals("BuyMulti", tap(3));
        assertEquals("Word buku", tap(1));
    }

    @Test
    public void historyIsReloadedClearedAndBackReturnsToIt() {
        seed("buku");
        // Marks the drawer as already opened, so it stays closed during this test.
        prefs("hasOpenDrawer", true);
        start();
        seed("tahun");
        // Pausing and resuming is expected to reload the history and pick up tahun, which was
        // seeded after start.
        c.pause().resume();
        assertEquals("tahun=tahun", row(0));
        assertEquals(2, list().getCount());
        // Clearing asks for confirmation; the dialog's positive button is pressed, and idle lets
        // the cleared list show.
        d.findViewById(R.id.clear_history).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list().getCount());

        seed("makan");
        type("buku");
        // Typing a word leaves history mode, which hides bookmark_word.
        assertEquals(View.GONE, shown(R.id.bookmark_word));
        // Back is expected to return to history mode, which now lists the newly seeded makan.
        d.onBackPressed();
        assertEquals(View.VISIBLE, shown(R.id.clear_history));
        assertEquals("makan=makan", row(0));
        type("buku");
        ViewGroup bar = d.findViewById(R.id.app_bar);
        // The toolbar's ImageButton children, such as its navigation button, are clicked; this is
        // expected to return to history mode just as Back does.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        }
        assertEquals(View.VISIBLE, shown(R.id.bookmark_word));
    }

    @Test
    public void drawerRowsOpenTheirScreensAndLinks() {
        start();
        RecyclerView rv = d.findViewById(R.id.RecyclerView);
        StringBuilder got = new StringBuilder();
        // Positions 1 to 8 are the drawer items after the header; each one gets a real down and up
        // touch 5 px inside its top-left corner.
        for (int p = 1; p <= 8; p++) {
            rv.scrollToPosition(p);
            idle();
            View row = rv.findViewHolderForAdapterPosition(p).itemView;
            float x = row.getLeft() + 5, y = row.getTop() + 5;
            long t = SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            got.append(next()).append('\n');
        }
        // The first item starts no screen, so next() returns null and the text "null" is appended.
        assertEquals("null\nAbout file:///android_asset/index.html\n"
                + "About file:///android_asset/tatabahasa.html\nOnTranslate\n"
                + "https://answers.dictionary.example\nhttps://www.youtube.com/channel/CHANNEL_ID\n"
                + "https://play.google.com/store/apps/details?id=com.example.textbook\n"
                + "https://www.facebook.com/ExampleDictionaryPage\n", got.toString());
    }

    @Test
    public void menuOpensBookmarksAndSettings() {
        start();
        shadowOf(d).clickMenuItem(R.id.action_bookmarked);
        assertEquals("BookMarkedWords", next());
        shadowOf(d).clickMenuItem(R.id.action_settings);
        assertEquals("MyPreferencesActivity", next());
    }

    @Test
    public void adsShowUnlessDisabledAndTheFabOpensTheOnlinePage() {
        start();
        assertEquals(1, ((ViewGroup) d.findViewById(R.id.ad_container)).getChildCount());
        d.findViewById(R.id.remove_ad).performClick();
        assertEquals("BuyRemove", next());
        d.findViewById(R.id.fab).performClick();
        assertEquals("https://www.dictionary.example/index.php/viewpage/1.xhtml", next());
        prefs("isAdsDisabled", true);
        start();
        // GONE is 8 and VISIBLE is 0, so the bitwise and equals GONE only when both views are
        // GONE.
        assertEquals(View.GONE, shown(R.id.ad_container) & shown(R.id.remove_ad));
        prefs("isAdsDisabled", false);
        // An end date far in the future is expected to hide the ads just as the flag does.
        prefs("end", "01/01/2099");
        start();
        assertEquals(View.GONE, shown(R.id.ad_container) & shown(R.id.remove_ad));
    }

    @Test
    public void affixOrderDiThenNyaThenSpacesThenSe() {
        start();
        // Each case pairs typed text with text the hint must contain; together they show di-
        // checked before -nya, and se- checked after spaces.
        String[][] cases = {{"dimakannya", "di-"}, {"di buku", "di-"}, {"buku dianya", "-nya"},
                {"sebuku", "se-"}, {"bkx", "没有查询结果"}};
        for (String[] c : cases) {
            type(c[0]);
            assertTrue(c[0], hint().contains(c[1]));
        }
        type("setahun buku");
        // Among several words, setahun gets a no-result row rather than an affix hint.
        assertEquals("setahun=没有查询结果", row(0));
        type("");
        type("ab");
        // After the box is emptied and ab typed, the list is expected to have no adapter and the
        // hint to show the no-words text.
        assertNull(list().getAdapter());
        assertEquals("这里还没有字", hint());
    }

    @Test
    public void anUpgradeOrEndDateLiftsTheThreeWordLimit() {
        // Each case is one way to lift the limit; afterwards it is reset by writing false under
        // the same key, so the next case starts without it.
        for (Object[] c : new Object[][]{{"unlimitedMulti", true}, {"end", "01/01/2099"}}) {
            prefs((String) c[0], c[1]);
            start();
            type("saya dia air tahun");
            // Row 3 shows the word's definition instead of the upgrade prompt, and tapping it
            // opens Word.
            assertEquals("tahun=<b>tahun</b> 年", row(3));
            assertEquals("Word tahun", tap(3));
            prefs((String) c[0], false);
        }
    }
}
