/*
 * Runs stubs/api/ApiServer.java as a separate Java process on a free local port and points the
 * app's api preference at it, so Word and RedeemActivity make real HTTP calls to it. The server
 * starts once for the class and is killed after the last test. pointAtApi writes the preference
 * again before every test because Robolectric resets preferences between tests. word waits for
 * youtube2 to fill in, which shows that Word's calls have been answered.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Word's and RedeemActivity's calls to the web API, on stubs/api/ApiServer.java. */
@RunWith(RobolectricTestRunner.class)
public class WebApiTest {
    private static Process api;
    private static int port;

    @BeforeClass
    public static void startApi() throws Exception {
        // Binding port 0 lets the operating system choose a free port, and the socket is closed
        // again so the child process can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The java launcher runs a single source file with no compile step, and merging stderr
        // into stdout lets one reader see all of the server's output.
        api = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-Dfile.encoding=UTF-8", "stubs/api/ApiServer.java", "" + port).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(api.getInputStream()));
        String line;
        while ((line = out.readLine()) != null && !line.startsWith("API stand-in on port")) ;
        assertNotNull(line);
    }

    @AfterClass
    public static void stopApi() {
        api.destroy();
    }

    @Before
    public void pointAtApi() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("api", "http://127.0.0.1:" + port + "/api/").commit();
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // Volley answers on the main looper: idle it until ok holds or the tries run out.
    private void until(int tries, BooleanSupplier ok) throws InterruptedException {
        for (int i = 0; i < tries && !ok.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private Word word() throws InterruptedException {
        Word w = Robolectric.buildActivity(Word.class,
                new Intent(RuntimeEnvironment.getApplication(), Word.class).putExtra("eng", "makan")).setup().get();
        // 500 tries of 10 ms wait up to about five seconds.
        until(500, () -> text(w, R.id.youtube2).length() > 0);
        return w;
    }

    private RedeemActivity redeem(String email) {
        RedeemActivity r = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        ((TextView) r.findViewById(R.id.email)).setText(email);
        r.findViewById(R.id.redeem).performClick();
        return r;
    }

    @Test
    public void wordShowsYoutubeTitlesAndNotAClickedOne() throws Exception {
        Word w = word();
        assertTrue(text(w, R.id.youtube1).endsWith("在餐厅点餐 Di restoran \"makan\""));
        assertEquals("马来语数字 1-100 Nombor", text(w, R.id.youtube2));
        w.findViewById(R.id.youtube1).performClick();
        Intent view = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://youtu.be/Wx2Yz3Ab4Cd", view.getDataString());
        // A fresh Word for the same entry shows youtube1 empty, so the title opened by the click
        // is not offered again.
        assertEquals("", text(word(), R.id.youtube1));
    }

    @Test
    public void cheatCheckRevokesOnlyAFlaggedEmail() throws Exception {
        SharedPreferences p = prefs();
        p.edit().putString("email", "someone@example.com").putString("end", "01/01/2999").commit();
        word();
        // A condition that never holds makes until idle all 100 rounds, which gives any revoking
        // response time to arrive before the test checks that end is still intact.
        until(100, () -> false);
        assertEquals("01/01/2999", p.getString("end", null));
        // Switching to this email makes the check remove end and show a dialog, which the wait
        // below watches for.
        p.edit().putString("email", "flagged.user@example.com").commit();
        word();
        until(500, () -> !p.contains("end"));
        assertFalse(p.contains("end"));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("检测到"));
    }

    @Test
    public void redeemShowsTheRefusalAndStoresNothing() throws Exception {
        RedeemActivity r = redeem("someone@example.com");
        until(500, () -> text(r, R.id.message).length() > 0);
        assertEquals("此处不能兑换积分，本替代服务器不兑换任何东西。", text(r, R.id.message));
        // A refused redeem must leave neither email nor end stored.
        assertFalse(prefs().contains("email") || prefs().contains("end"));
    }

    @Test
    public void emptyEmailIsRefusedBeforeSending() throws Exception {
        // A whitespace-only email is refused with a toast before any request is made. Idling 100
        // rounds afterwards shows that no server message ever arrives.
        RedeemActivity r = redeem(" ");
        assertEquals("请输入你的 eWenda e问答电邮", ShadowToast.getTextOfLatestToast());
        until(100, () -> false);
        assertEquals("", text(r, R.id.message));
    }
}
