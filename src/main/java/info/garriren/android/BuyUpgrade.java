/*
 * Runs the one-time in-app purchase of a single upgrade whose product id is the package name plus
 * the upgrade key. onCreate builds the page, an optional banner and an unconnected billing client.
 * The buy button calls startPurchase, which connects when needed, queries the product's details
 * and launches the billing flow. The outcome arrives in onPurchasesUpdated, which passes matching
 * purchases to handlePurchases. A new purchase is acknowledged first, and only then does unlock
 * return the key and close the screen.
 */
package info.garriren.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchase screen of one upgrade, in the pattern of BuyMulti. A bought or already owned item
 * ends the screen with RESULT_OK and the extra "upgrade"; the screen that asked stores it.
 */
public abstract class BuyUpgrade extends AppCompatActivity implements PurchasesUpdatedListener {

    private final String upgrade;
    private final String sku;
    private final String title;
    private final String description;

    private AdView adView;
    private BillingClient billingClient;

    protected BuyUpgrade(String upgrade, String title, String description) {
        this.upgrade = upgrade;
        // For example, the key "tts" gives the product id info.garriren.android.tts;
        // handlePurchases skips purchases with any other id.
        this.sku = "info.garriren.android." + upgrade;
        this.title = title;
        this.description = description;
    }

    /**
     * The billing library calls this after acknowledgePurchase. Only an OK response unlocks, so a
     * failed acknowledgement leaves the screen open with no message.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                unlock();
        }
    };

    private void unlock() {
        Intent data = new Intent();
        data.putExtra("upgrade", upgrade);
        // Because finish follows setResult at once, the starting screen receives RESULT_OK with
        // only the key in its result.
        setResult(RESULT_OK, data);
        finish();
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // The banner width is given in dp as widthPixels divided by density; 1080 px at density
        // 3.0 gives 360 dp. The adaptive size then picks a height for the current orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this,
                (int) (outMetrics.widthPixels / outMetrics.density));
    }

    private void launchPurchaseFlow() {
        final List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                // A non-OK code, a null details list or an empty one each shows a toast, and no
                // billing flow starts.
                if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    Toast.makeText(getApplicationContext(), " Error " + responseCode.getDebugMessage(), Toast.LENGTH_LONG).show();
                else if (skuDetailsList == null || skuDetailsList.isEmpty())
                    Toast.makeText(getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_LONG).show();
                else {
                    BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                    // Only one product id was requested, so the first details entry is this
                    // upgrade's product.
                    builder.setSkuDetails(skuDetailsList.get(0));
                    billingClient.launchBillingFlow(BuyUpgrade.this, builder.build());
                }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list matches none of the branches below except the last, so it
        // shows the error toast.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // For an item that is already owned, the library's purchase list is read, so the owned
            // item still unlocks through handlePurchases.
            List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (list != null) {
                handlePurchases(list);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "升级已取消", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    void handlePurchases(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            // Purchases of other products, such as other upgrades returned by the owned-items
            // query, are skipped.
            if (!sku.equals(purchase.getSku())) {
                continue;
            }
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // An unacknowledged purchase unlocks only from acknowledgeListener, once the
                // acknowledgement succeeds. One that is already acknowledged, such as an owned
                // item reported again, unlocks at once.
                if (!purchase.isAcknowledged()) {
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), acknowledgeListener);
                } else {
                    unlock();
                }
            } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                // A pending purchase is not unlocked; the screen stays open and shows a notice.
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void startPurchase() {
        // The client built in onCreate has never had startConnection called, so a tap normally
        // takes the else branch.
        if (billingClient.isReady())
            launchPurchaseFlow();
        else {
            // A new client with the same listener replaces the current one before connecting.
            // launchPurchaseFlow then runs from onBillingSetupFinished, and only after an OK
            // setup.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                        launchPurchaseFlow();
                    else
                        Toast.makeText(getApplicationContext(), "Error " + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private void openPage(TextView link, final String url) {
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_multi);

        SharedPreferences myPrefsFile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_container);
        // When the flag in MyPrefsFile is set, the ad container is hidden entirely; otherwise a
        // banner is created in code and loaded.
        if (myPrefsFile.getBoolean("isAdsDisabled", false)) {
            adContainer.setVisibility(View.GONE);
        } else {
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
            adContainer.addView(adView);
            // The size is set after the view joins the container and before loadAd, because a
            // banner needs a size before it loads.
            adView.setAdSize(getAdSize());
            adView.loadAd(new AdRequest.Builder().build());
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_buyultra);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView descriptionView = (TextView) findViewById(R.id.multi_description);
        // The HTML description is followed by a linked line, but the click listener covers the
        // whole text view, so a tap anywhere on it opens the page.
        descriptionView.setText(Html.fromHtml(description
                + "<br><b><u><font color=\"#64B5F6\">了解付费的原因</font></u></b>"));
        openPage(descriptionView, "https://answers.example/16/");

        TextView redeemText = (TextView) findViewById(R.id.purchaserp);
        redeemText.setText(Html.fromHtml("也可以用 eWenda e问答积分换取。<br>"
                + "<font color=#64B5F6><u><b>积分从哪里来？</b></u></font>"));
        openPage(redeemText, "https://answers.example/76/");

        ((Button) findViewById(R.id.multi_action_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });
        ((Button) findViewById(R.id.redeemButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Redeeming points is a separate route; RedeemActivity is started without asking
                // for a result, so it never unlocks through this screen.
                startActivity(new Intent(BuyUpgrade.this, RedeemActivity.class));
            }
        });

        // Built here so that startPurchase can call isReady on a non-null client; the connection
        // itself is only ever started from startPurchase.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            // Returning true marks Up as handled, and the superclass is not called.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
