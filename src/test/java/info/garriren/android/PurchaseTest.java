/*
 * Tests the purchase screens by handing each one a billing result directly through its
 * PurchasesUpdatedListener, with no billing service involved. The test then checks the flags
 * written to MyPrefsFile, the toasts and dialogs, and the activities started afterwards. hand
 * builds a Purchase from a JSON string whose productId joins the package prefix with a sku and
 * whose purchaseState is passed in, and it idles the main looper because the screens react there.
 * next takes intents off the application's queue of started activities, so each call consumes one.
 */
package info.garriren.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void buyMultiUnpaidThenBought() throws Exception {
        // With no billing connection, pressing the action button must only show a toast: no flag
        // is stored and no activity starts.
        assertUnpaid(BuyMulti.class);
        buy(BuyMulti.class, "multi", 1);
        assertTrue(prefs().getBoolean("unlimitedMulti", false));
        // The multi purchase does not restart at once; the restart waits until the dialog it shows
        // is confirmed with the positive button.
        assertNull(next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertRestart();
    }

    @Test
    public void buyRemoveUnpaidThenBought() throws Exception {
        assertUnpaid(BuyRemove.class);
        // Unlike multi, a removeads purchase stores its flag and restarts straight away, without a
        // dialog.
        buy(BuyRemove.class, "removeads", 1);
        assertTrue(prefs().getBoolean("isAdsDisabled", false));
        assertRestart();
    }

    @Test
    public void boughtExampleReturnsToWordAndShows() throws Exception {
        Word word = Robolectric.buildActivity(Word.class,
                new Intent(RuntimeEnvironment.getApplication(), Word.class).putExtra("eng", "makan")).setup().get();
        View example = word.findViewById(R.id.exampleSentence);
        assertEquals(View.GONE, example.getVisibility());
        word.findViewById(R.id.buyExample).performClick();
        Intent asked = next();
        assertEquals(BuySen.class.getName(), asked.getComponent().getClassName());
        Activity buy = Robolectric.buildActivity(BuySen.class, asked).setup().get();
        // The sen purchase makes BuySen finish with RESULT_OK. Its result intent is then handed
        // back to the Word screen as the system would deliver it, and that reveals the example
        // sentence.
        hand((PurchasesUpdatedListener) buy, "sen", 1);
        assertTrue(buy.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(buy).getResultCode());
        shadowOf(word).receiveResult(asked, Activity.RESULT_OK, shadowOf(buy).getResultIntent());
        assertEquals(View.VISIBLE, example.getVisibility());
        assertTrue(((TextView) example).getText().toString().contains("Saya makan nasi."));
        assertTrue(prefs().getBoolean("cSentence", false));
    }

    @Test
    public void linksAndRedeemOpen() {
        // All three screens use the same ids for the description, purchase and redeem views. The
        // first two open web pages through ACTION_VIEW, and the third starts RedeemActivity.
        for (Class<? extends Activity> c : Arrays.<Class<? extends Activity>>asList(BuyMulti.class, BuyRemove.class, BuyTra.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            a.findViewById(R.id.multi_description).performClick();
            Intent i = next();
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals("https://answers.example/16/", i.getDataString());
            a.findViewById(R.id.purchaserp).performClick();
            assertEquals("https://answers.example/76/", next().getDataString());
            a.findViewById(R.id.redeemButton).performClick();
            assertEquals(RedeemActivity.class.getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void pendingOrOtherItemUnlocksNothing() throws Exception {
        // A purchaseState of 2 is treated as pending and answered with a toast. A state of 1
        // carrying the other screen's sku must be ignored.
        buy(BuyMulti.class, "multi", 2);
        assertEquals("Purchase is Pending. Please complete Transaction", ShadowToast.getTextOfLatestToast());
        buy(BuyMulti.class, "removeads", 1);
        buy(BuyRemove.class, "multi", 1);
        buy(BuyRemove.class, "removeads", 2);
        // BuySin stays open both for a pending sin purchase and for a finished sen purchase, which
        // belongs to BuySen.
        assertFalse(buy(BuySin.class, "sin", 2).isFinishing());
        assertFalse(buy(BuySin.class, "sen", 1).isFinishing());
        // After all six deliveries, no preference is set, no dialog has appeared and no activity
        // was started.
        assertTrue(prefs().getAll().isEmpty());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(next());
    }

    private void assertUnpaid(Class<? extends Activity> c) {
        Robolectric.buildActivity(c).setup().get().findViewById(R.id.multi_action_button).performClick();
        assertEquals("\u5347\u7ea7\u53d6\u6d88", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getAll().isEmpty());
        assertNull(next());
    }

    private Activity buy(Class<? extends Activity> c, String sku, int state) throws Exception {
        Activity a = Robolectric.buildActivity(c).setup().get();
        hand((PurchasesUpdatedListener) a, sku, state);
        return a;
    }

    private void hand(PurchasesUpdatedListener screen, String sku, int state) throws Exception {
        // Response code 0 is the billing library's OK code, and the empty second argument is the
        // purchase signature.
        screen.onPurchasesUpdated(new BillingResult(0, ""), Collections.singletonList(new Purchase(
                "{\"productId\":\"info.garriren.android." + sku + "\",\"purchaseState\":" + state
                        + ",\"purchaseToken\":\"t\",\"acknowledged\":false}", "")));
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertRestart() {
        Intent i = next();
        assertEquals(Dictionary.class.getName(), i.getComponent().getClassName());
        // The restart must carry exactly these two flags, so Dictionary starts in a fresh task
        // with the earlier screens cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, i.getFlags());
    }

    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. MyPrefsFile is the file in which these tests find the purchase
        // flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0);
    }
}
