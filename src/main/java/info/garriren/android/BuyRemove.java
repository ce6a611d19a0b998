/*
 * Sells the one-time ad-removal in-app product through the Play Billing client. On success it sets
 * "isAdsDisabled" in "MyPrefsFile", the same flag this onCreate reads to hide its banner, and
 * restarts the app at Dictionary. onCreate builds the screen, an optional banner and a
 * BillingClient that is not yet connected, with this activity as listener. The action button runs
 * startPurchase, which connects when needed before launchPurchaseFlow opens the billing UI.
 * Results flow through onPurchasesUpdated into handlePurchases, which unlocks either after
 * acknowledgement or at once. The grant restarts immediately, with no confirmation dialog.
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

public class BuyRemove extends AppCompatActivity implements PurchasesUpdatedListener {

    private Button actionButton;
    private Toolbar toolbar;

    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Built unconnected in onCreate and replaced in startPurchase whenever it is not ready, so
     * every billing call uses the instance assigned last.
     */
    private BillingClient billingClient;

    /**
     * Runs when acknowledgePurchase completes; only an OK result calls disableAds, so a failed
     * acknowledgement changes nothing and shows nothing.
     */
    AcknowledgePurchaseResponseListener acknowledgeListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                disableAds();
        }
    };

    /**
     * Divides the pixel width by the density to get the dp width the adaptive banner API expects.
     * Example: 1440 px at density 3.5 gives 411.43 dp, truncated to 411 by the int cast.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Requires a connected billingClient, which startPurchase ensures before calling this. It asks
     * for the details of the single ad-removal id and starts the billing UI with the first result;
     * the purchase outcome comes later through onPurchasesUpdated.
     */
    private void launchPurchaseFlow() {
        final List<String> skuList = new ArrayList<>();
        skuList.add("info.garriren.android.removeads");

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList);
        params.setType(BillingClient.SkuType.INAPP);


        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // An OK response with a null or empty list means the store returned no details
                    // for the id, so the user gets a toast and no flow starts.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                        builder.setSkuDetails(skuDetailsList.get(0));

                        BillingFlowParams billingFlowParams = builder.build();

                        // Launch the billing flow
                        billingClient.launchBillingFlow(BuyRemove.this, billingFlowParams);

                    }
                    else
                        Toast.makeText(getApplicationContext(),"Purchase Item not Found", Toast.LENGTH_LONG).show();

                }
                else
                    Toast.makeText(getApplicationContext()," Error "+responseCode.getDebugMessage(), Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Runs only when adView exists, which onCreate guarantees by calling it from the branch that
     * creates and attaches the view; the size must be set before loading.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    /**
     * Stores the flag with apply(), which updates the in-memory preferences at once, then restarts
     * straight away without waiting for the disk write.
     */
    private void disableAds() {
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefsFile", MODE_PRIVATE).edit();
        editor.putBoolean("isAdsDisabled", true);
        editor.apply();


        Intent i = new Intent(BuyRemove.this, Dictionary.class);
        // NEW_TASK with CLEAR_TASK finishes this activity and everything else in the task, so
        // Dictionary starts as the only activity in a fresh task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * OK with a list goes straight to handlePurchases. ITEM_ALREADY_OWNED means an earlier
     * purchase exists, so owned in-app purchases are fetched and handled the same way, which
     * restores ad removal without a new charge. Cancel gets a short toast, and other codes show
     * the debug message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            List<Purchase> list = billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
            if (list != null) {
                handlePurchases(list);
            }
        }
        else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(getApplicationContext(), "\u5347\u7ea7\u53d6\u6d88",Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getApplicationContext(),"Error "+ billingResult.getDebugMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Acts only on the ad-removal id. PURCHASED but unacknowledged goes through
     * acknowledgePurchase, and disableAds runs in acknowledgeListener. Already acknowledged runs
     * disableAds directly. PENDING only shows a toast until a later update reports PURCHASED.
     */
    void handlePurchases(List<Purchase> purchases) {
        for(Purchase purchase: purchases) {
            //if item is purchased
            if ("info.garriren.android.removeads".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    // The purchase token selects the purchase to acknowledge; the grant happens
                    // only if the listener sees OK.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgeListener);
                } else {
                    // Grant entitlement to the user for item purchase
                    disableAds();
                }
            }
            else if ("info.garriren.android.removeads".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
                Toast.makeText(getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_LONG).show();
            }
            else if ("info.garriren.android.removeads".equals(purchase.getSku()) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {

            }
        }
    }

    /**
     * The client from onCreate is never connected, so the first tap always builds and connects a
     * new client. The purchase flow starts only if setup finishes with OK, and a failed setup
     * shows the debug message.
     */
    public void startPurchase() {
        if (billingClient.isReady())
            launchPurchaseFlow();
        else {
            // Same settings as in onCreate, so purchase updates keep arriving in this activity's
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        launchPurchaseFlow();
                    }
                    else
                        Toast.makeText(getApplicationContext(),"Error "+billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // Called when the billing service is disconnected.
                }
            });
        }
    }

    /**
     * Shows or hides the banner from the stored flag, sets up texts and links, then builds the
     * billing client without connecting it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_multi);

        //If the ads are removed, hide the ad container
        SharedPreferences myPrefsFile = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        boolean isPro = myPrefsFile.getBoolean("isAdsDisabled", false);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);

        if (isPro) {
            adContainer.setVisibility(View.GONE);
        } else {
            // The AdView is created in code, given its unit id and attached to the container
            // before loadAd sizes and loads it.
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.admob_banner_unit_id));
            adContainer.addView(adView);
            //Initiate an advertisement
            loadAd();
        }

        TextView description = (TextView) findViewById(R.id.multi_description);
        actionButton = (Button) findViewById(R.id.multi_action_button);
        toolbar = (Toolbar) findViewById(R.id.toolbar_buyultra);
        toolbar.setTitle("\u5347\u7ea7\uff1a\u79fb\u9664\u5e7f\u544a");
        // fromHtml renders the markup so the second line appears bold, underlined and colored. The
        // whole description is clickable and opens the help page wired below.
        description.setText(Html.fromHtml("\u60a8\u53ea\u9700\u652f\u4ed8\u4e00\u6b21\u6027 RM 8.00 \u5373\u53ef\u79fb\u9664\u5e7f\u544a\u3002\u5982\u679c\u60a8\u66f4\u6362\u624b\u673a\uff0c\u8bf7\u70b9\u51fb\u4ee5\u4e0b\u6309\u94ae\u4ee5\u91cd\u83b7\u6b64\u529f\u80fd\u3002\u60a8\u4e0d\u4f1a\u88ab\u6536\u8d39\u3002"
                + "<br>" + "<b><u><font color=\"#64B5F6\">\u4e3a\u4ec0\u4e48\u9700\u8981\u4ed8\u8d39\uff1f</font></u></b>"));

        //Set toolbar and back button
        setSupportActionBar(toolbar);
        // Valid only after setSupportActionBar above; the enabled up arrow is handled in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://answers.example/16/"));
                startActivity(intent);
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPurchase();
            }
        });

        TextView redeemText = (TextView) findViewById(R.id.purchaserp);
        redeemText.setText(Html.fromHtml("\u4f7f\u7528eWenda e\u95ee\u7b54\u79ef\u5206\u514d\u8d39\u6362\u53d6\u6b64\u529f\u80fd\uff01" + "<br>" + "<font color=#64B5F6><u><b>\u600e\u6837\u83b7\u5f97\u79ef\u5206\uff1f</b></u></font>"));
        redeemText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://answers.example/76/"));
                startActivity(intent);
            }
        });


        // Opens RedeemActivity as a separate route to the feature that does not use billing.
        Button redeemButton = (Button) findViewById(R.id.redeemButton);
        redeemButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(BuyRemove.this, RedeemActivity.class);
                startActivity(i);
            }
        });

        // Only built here; connecting is left to startPurchase when the user taps the action
        // button.
        BillingClient.Builder builder = BillingClient.newBuilder(BuyRemove.this);
        builder.enablePendingPurchases();
        builder.setListener(BuyRemove.this);
        billingClient = builder.build();

    }

    /**
     * The toolbar's up arrow reports android.R.id.home and acts like back; other items fall
     * through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
