// Stand-in for Google Mobile Ads (the registry does not serve it here): loading needs no
// network, and showing opens a plain dialog with the word "Ad".
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest) {
        // Loads at once, unchecked; the library loads in the background and throws if no ad unit
        // ID is set.
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        // A shown ad is used up; another loadAd is needed before the next one.
        loaded = false;
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(text);
        dialog.show();
    }
}
