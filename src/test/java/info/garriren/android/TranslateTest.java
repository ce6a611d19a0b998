/*
 * Drives the OnTranslate screen through its daily allowance of translations, which is kept as
 * useCount and saveDate in MyPrefsFile; an end preference lifts that limit. start seeds these
 * values before building the screen, and a negative uses leaves them unset, as on a first visit.
 * click types the input and presses a button, tap presses a dialog button and idles, and result
 * polls for the translated text. Each expected result is the input prefixed by its bracketed
 * language pair, so the tests check that form rather than real translations.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Sentence translation on OnTranslate. */
@RunWith(RobolectricTestRunner.class)
public class TranslateTest {
    /**
     * This is saveDate's day-month-year form with dashes, unlike the slashed end dates, and it is
     * computed once when the class loads.
     */
    private static final String TODAY = new SimpleDateFormat("dd-MM-yyyy").format(new Date());

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    private OnTranslate start(int uses, String saveDate) {
        // commit writes synchronously, unlike apply, so the activity built on the next line reads
        // the new values.
        if (uses >= 0) prefs().edit().putInt("useCount", uses).putString("saveDate", saveDate).commit();
        return Robolectric.buildActivity(OnTranslate.class).setup().get();
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int id, String input) {
        ((TextView) a.findViewById(R.id.editText)).setText(input);
        a.findViewById(id).performClick();
    }

    private AlertDialog tap(int button) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return d;
    }

    // The translation runs in an AsyncTask: idle the main looper until its result shows.
    private String result(Activity a, String expected) throws InterruptedException {
        // Up to 500 rounds of 10 ms give the background task about five seconds. The loop stops
        // early once the expected text appears, and the caller's assertEquals reports any other
        // text.
        for (int i = 0; i < 500 && !text(a, R.id.text).equals(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return text(a, R.id.text);
    }

    @Test
    public void translatesBothWaysAndCountsDown() throws Exception {
        OnTranslate a = start(3, TODAY);
        click(a, R.id.Button01, "Saya makan nasi");
        assertEquals("[ms→zh-CHS] Saya makan nasi", result(a, "[ms→zh-CHS] Saya makan nasi"));
        // Starting from three uses, each translation lowers the shown count by one, here from 3 to
        // 2 and then to 1, and the 1 is also stored.
        assertTrue(text(a, R.id.count).contains("：2"));
        click(a, R.id.Button02, "我吃饭");
        assertEquals("[zh-CHS→ms] 我吃饭", result(a, "[zh-CHS→ms] 我吃饭"));
        assertTrue(text(a, R.id.count).contains("：1"));
        assertEquals(1, prefs().getInt("useCount", -1));
    }

    @Test
    public void atZeroUpgradeDialogThenTraUnlocksAndReruns() throws Exception {
        OnTranslate a = start(1, TODAY);
        click(a, R.id.Button01, "Saya");
        assertEquals("[ms→zh-CHS] Saya", result(a, "[ms→zh-CHS] Saya"));
        click(a, R.id.Button02, "我吃饭");
        // With one use left, the first translation brings the count to zero. The second press then
        // shows the upgrade dialog instead of translating, and the earlier result stays on screen.
        assertTrue(shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).getMessage().toString().contains("三次"));
        assertEquals("[ms→zh-CHS] Saya", text(a, R.id.text));
        Intent buy = shadowOf(a).getNextStartedActivity();
        assertEquals(BuyTra.class.getName(), buy.getComponent().getClassName());
        // A RESULT_OK carrying upgrade=tra reruns the translation that was held back, stores
        // mCoinCount and hides the counter.
        shadowOf(a).receiveResult(buy, Activity.RESULT_OK, new Intent().putExtra("upgrade", "tra"));
        assertEquals("[zh-CHS→ms] 我吃饭", result(a, "[zh-CHS→ms] 我吃饭"));
        assertTrue(prefs().getBoolean("mCoinCount", false));
        assertEquals(View.GONE, a.findViewById(R.id.count).getVisibility());
    }

    @Test
    public void firstVisitShowsTermsAndEmptyInputToasts() {
        // With no stored count, the terms dialog appears first and the count starts at 3. Empty
        // input is refused with a toast and uses up nothing.
        OnTranslate a = start(-1, null);
        assertEquals("使用条款", shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).getTitle().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.count).getVisibility());
        assertTrue(text(a, R.id.count).contains("：3"));
        click(a, R.id.Button01, "");
        assertEquals("请输入你要翻译的句子", ShadowToast.getTextOfLatestToast());
        assertEquals(3, prefs().getInt("useCount", -1));
    }

    @Test
    public void newDayResetsCountAndEndDateLiftsLimit() throws Exception {
        // A saveDate from an earlier day resets a zero count to 3, and no dialog is shown.
        OnTranslate a = start(0, "01-01-2000");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(text(a, R.id.count).contains("：3"));
        // A future end date hides the counter and lets a translation run at zero uses. Once end is
        // removed, zero uses on the same day opens the limit dialog at once.
        prefs().edit().putString("end", "01/01/2999").commit();
        a = start(0, TODAY);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, a.findViewById(R.id.count).getVisibility());
        click(a, R.id.Button01, "Saya");
        assertEquals("[ms→zh-CHS] Saya", result(a, "[ms→zh-CHS] Saya"));
        prefs().edit().remove("end").commit();
        start(0, TODAY);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("三次"));
    }

    @Test
    public void noNetworkShowsDialogAndOkLeaves() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With a null active network, the screen shows its network dialog, and confirming that
        // dialog finishes the activity.
        shadowOf(cm).setActiveNetworkInfo(null);
        OnTranslate a = start(3, TODAY);
        assertTrue(shadowOf(tap(AlertDialog.BUTTON_POSITIVE)).getMessage().toString().contains("网络"));
        assertTrue(a.isFinishing());
    }
}
