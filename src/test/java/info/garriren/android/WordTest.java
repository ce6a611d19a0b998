/*
 * Tests the Word screen against the bundled dictionary database: how an entry is found and shown,
 * the options menu for bookmarks and pronunciation, the paid extras, premium end dates, and ads
 * and notices. open builds a Word for a search term and idles the main looper. answer acts as the
 * started screen: it takes the next started intent and returns a result to Word, so a test can
 * follow Word's chain of requests one step at a time. The flags that Word reads and writes live in
 * MyPrefsFile, while the text size lives in the default preferences.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The Word screen. */
@RunWith(RobolectricTestRunner.class)
public class WordTest {

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    private Word open(String word) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Word.class).putExtra("eng", word);
        Word w = Robolectric.buildActivity(Word.class, intent).setup().get();
        // Idling after setup runs anything Word posted during creation, such as scrolling to the
        // entry, before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        return w;
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private RoboMenu menu(Word w) {
        RoboMenu m = new RoboMenu(w);
        // A fresh menu on each call makes onCreateOptionsMenu set item visibility from the current
        // bookmark state.
        w.onCreateOptionsMenu(m);
        return m;
    }

    /** Answers the activity's last request with the result, as the started screen would. */
    private Intent answer(Word w, Class<?> screen, int code, Intent data) {
        Intent started = shadowOf(w).getNextStartedActivity();
        // A null screen skips the class check; this is for intents that carry only an action, such
        // as the speech data check.
        if (screen != null) assertEquals(screen.getName(), started.getComponent().getClassName());
        shadowOf(w).receiveResult(started, code, data);
        shadowOf(Looper.getMainLooper()).idle();
        return started;
    }

    private Intent upgrade(String what) {
        return new Intent().putExtra("upgrade", what);
    }

    private String day(int offset) {
        // offset counts days of 86400000 ms, so day(3) is three days from now and day(-1) is
        // yesterday, in the dd/MM/yyyy form used by the end preference.
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void showsTheEntry() {
        // With both extras already bought, the example and synonym show at once and neither buy
        // button appears.
        prefs().edit().putBoolean("cSentence", true).putBoolean("cSin", true).commit();
        Word w = open("buku");
        assertEquals("buku", text(w, R.id.headword));
        assertTrue(text(w, R.id.definition).contains("书；本子"));
        Spanned def = (Spanned) ((TextView) w.findViewById(R.id.definition)).getText();
        // At least one BackgroundColorSpan in the definition shows that part of the text is
        // highlighted.
        assertTrue(def.getSpans(0, def.length(), BackgroundColorSpan.class).length > 0);
        assertTrue(text(w, R.id.exampleSentence).contains("Ini buku saya."));
        assertTrue(text(w, R.id.synonym).contains("kitab"));
        assertFalse(shown(w, R.id.buyExample) || shown(w, R.id.buySynonym));
        BookmarkHistoryDao dao = new BookmarkHistoryDao(new BookmarkDbHelper(w));
        // Opening the word also records it in history, which BookmarkHistoryDao reads back from
        // the same helper's database.
        assertEquals("buku", dao.getHistory(w).get(0).getWord());
    }

    @Test
    public void entryRules() {
        Word w = open("makanan"); // "makan|": the main entry, with the main word as headword
        assertEquals("makan", text(w, R.id.headword));
        assertTrue(text(w, R.id.definition).contains("食物"));
        assertTrue(w.findViewById(R.id.scrollView).getScrollY() > 0); // scrolled to "makanan"
        assertTrue(shown(w, R.id.buyExample) && shown(w, R.id.buySynonym));
        w = open("minum"); // no synonyms: nothing to buy
        assertFalse(shown(w, R.id.buySynonym));
        // entries with no "@" part: nothing to buy, and a pointer still shows its main entry
        SQLiteDatabase db = new DictionaryDbHelper(w).getWritableDatabase();
        // The rows go into the same words table that open searches, through the helper's writable
        // database, so the next open finds them.
        db.execSQL("INSERT INTO words (word, definition) VALUES (?, ?), (?, ?)",
                new Object[]{"pena", "<b>pena</b> 笔", "pensel", "pena|"});
        w = open("pena");
        assertTrue(text(w, R.id.definition).contains("笔") && !shown(w, R.id.buyExample));
        assertEquals("pena", text(open("pensel"), R.id.headword));
    }

    @Test
    public void affixFallback() {
        assertEquals("buku", text(open("bukunya"), R.id.headword));
    }

    @Test
    public void affixOrder() {
        // Each pair is an input and its expected headword. Prefixes such as di- and se- and
        // suffixes such as -kan, -lah and -kah are stripped, and dibukukah loses both ends.
        // dixyzkan strips to xyz even though no entry exists, and both it and xyz then show a
        // definition that starts with the no-result text.
        String[][] cases = {{"ditinggikan", "tinggi"}, {"setahun", "tahun"}, {"makanlah", "makan"},
                {"dibukukah", "buku"}, {"dixyzkan", "xyz"}, {"xyz", "xyz"}};
        for (String[] c : cases) {
            Word w = open(c[0]);
            // The input word serves as the assertion message, so a failure names its case.
            assertEquals(c[0], c[1], text(w, R.id.headword));
            assertEquals(c[0], c[1].equals("xyz"), text(w, R.id.definition).startsWith("没有查询结果"));
        }
    }

    @Test
    public void bookmarks() {
        Word w = open("buku");
        RoboMenu m = menu(w);
        // Before saving, only the save item is visible. After saving and the toast, only remove is
        // visible, and removing makes save visible again.
        assertTrue(m.findItem(R.id.saveBookmark).isVisible());
        assertFalse(m.findItem(R.id.removeBookmark).isVisible());
        w.onOptionsItemSelected(m.findItem(R.id.saveBookmark));
        assertEquals("书签被添加", ShadowToast.getTextOfLatestToast());
        m = menu(w);
        assertFalse(m.findItem(R.id.saveBookmark).isVisible());
        w.onOptionsItemSelected(m.findItem(R.id.removeBookmark));
        assertTrue(menu(w).findItem(R.id.saveBookmark).isVisible());
    }

    @Test
    public void buyExampleAndSynonyms() {
        Word w = open("buku");
        assertFalse(shown(w, R.id.exampleSentence));
        w.findViewById(R.id.buyExample).performClick();
        // RESULT_OK with upgrade=sen reveals the example and hides its buy button. sin does the
        // same for synonyms, and both flags end up stored.
        answer(w, BuySen.class, Activity.RESULT_OK, upgrade("sen"));
        assertTrue(text(w, R.id.exampleSentence).contains("Ini buku saya."));
        assertFalse(shown(w, R.id.buyExample));
        w.findViewById(R.id.buySynonym).performClick();
        answer(w, BuySin.class, Activity.RESULT_OK, upgrade("sin"));
        assertTrue(shown(w, R.id.synonym) && text(w, R.id.synonym).contains("kitab"));
        assertTrue(prefs().getBoolean("cSentence", false) && prefs().getBoolean("cSin", false));
    }

    private ShadowTextToSpeech tts() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private Word pronounce(boolean googleTts) {
        // Registering the speech engine package makes it appear installed. Without it, the install
        // dialog appears instead, as ttsRules checks.
        if (googleTts) {
            PackageInfo p = new PackageInfo();
            p.packageName = "com.google.android.tts";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
        }
        Word w = open("buku");
        w.onOptionsItemSelected(menu(w).findItem(R.id.wordPronunciation));
        // The first pronunciation press starts BuyTts. Once tts is bought and eTTS stored, Word
        // starts the voice data check, and a PASS result leads it to create a TextToSpeech.
        answer(w, BuyTts.class, Activity.RESULT_OK, upgrade("tts"));
        assertTrue(prefs().getBoolean("eTTS", false));
        Intent check = answer(w, null, TextToSpeech.Engine.CHECK_VOICE_DATA_PASS, new Intent());
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        // The shadow reports the id_ID locale as available only after this call, and onInit with
        // SUCCESS completes the setup that pronunciation needs.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("id", "ID"));
        tts().getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return w;
    }

    @Test
    public void pronunciation() {
        Word w = pronounce(true);
        w.onOptionsItemSelected(menu(w).findItem(R.id.wordPronunciation));
        assertEquals("buku", tts().getLastSpokenText());
        // The engine speaks in the id locale with no country, even though availability was
        // registered for id_ID.
        assertEquals(new Locale("id"), tts().getCurrentLanguage());
    }

    @Test
    public void ttsRules() {
        pronounce(false);
        // Without the engine package, the speech setup ends in a dialog offering to install it.
        assertEquals("安装 Google 文字转语音？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        Word w = open("buku"); // eTTS now remembered: the data check starts at once
        answer(w, null, TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL, new Intent());
        // A FAIL result from the data check starts the install-data action.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(w).getNextStartedActivity().getAction());
        w.onOptionsItemSelected(menu(w).findItem(R.id.wordPronunciation)); // no engine yet: nothing is spoken
        // A pronunciation press with no working engine starts nothing: no new check and no
        // purchase screen.
        assertNull(shadowOf(w).getNextStartedActivity());
    }

    @Test
    public void textSize() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("size", "30").commit();
        Word w = open("buku");
        // 30 scaled pixels convert to pixels through scaledDensity, so the expected size is 30
        // times that factor.
        float px = 30 * w.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(px, ((TextView) w.findViewById(R.id.definition)).getTextSize(), 0.01);
    }

    @Test
    public void premiumPeriod() {
        // An end date three days ahead turns on the premium state: a warning naming that date, no
        // ads, no buy button, and the example sentence shown for free.
        prefs().edit().putString("end", day(3)).commit();
        Word w = open("buku");
        assertTrue(shown(w, R.id.adWarning) && text(w, R.id.adWarning).contains(day(3)));
        assertFalse(shown(w, R.id.adView) || shown(w, R.id.buyExample));
        assertTrue(text(w, R.id.exampleSentence).contains("Ini buku saya."));
    }

    @Test
    public void premiumDates() {
        prefs().edit().putString("end", day(0)).commit();
        assertTrue(shown(open("buku"), R.id.adWarning)); // the last day still counts
        // An end date of yesterday has passed, so Word removes it, brings back the ads and buy
        // buttons, and shows a dialog saying the period has ended.
        prefs().edit().putString("end", day(-1)).commit();
        Word w = open("buku");
        assertFalse(shown(w, R.id.adWarning));
        assertTrue(shown(w, R.id.buyExample) && shown(w, R.id.adView));
        assertNull(prefs().getString("end", null));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("已经结束"));
    }

    @Test
    public void adsAndNotices() {
        // With appUsedCount at 4 this open is the fifth one, which shows the points notice and
        // sets wendaPoint3.
        prefs().edit().putInt("appUsedCount", 4).commit();
        Word w = open("buku"); // 5th open
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("300"));
        assertTrue(prefs().getBoolean("wendaPoint3", false));
        // the review library was asked and answered that there is no Play Store
        assertTrue(ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(l -> l.msg.contains("not installed")));
        // rateDialogShown stays false after the review request failed.
        assertFalse(prefs().getBoolean("rateDialogShown", false));
        // Back shows the ad as a dialog whose content holds a TextView reading Ad, and with the
        // notice dialog that makes two shown dialogs.
        w.onBackPressed();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ViewGroup content = ad.findViewById(android.R.id.content);
        assertEquals("Ad", ((TextView) content.getChildAt(0)).getText().toString());
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        w = open("buku"); // 6th open: no notice, no interstitial
        w.onBackPressed();
        // The count is still two, so the sixth open added neither a notice nor an ad on back.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
