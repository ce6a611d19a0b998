// Stand-in for Google Mobile Ads (the registry does not serve it here): a plain view that marks
// where the banner stands, a light-grey box with the word "Ad", sized to the AdSize once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(0xDD, 0xDD, 0xDD));
        setTextColor(Color.rgb(0x33, 0x33, 0x33));
        setGravity(Gravity.CENTER);
        setText("Ad");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest adRequest) {
        // A missing size returns silently and the ad unit is never checked; the library throws
        // IllegalStateException when either is unset.
        if (adSize == null) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        int widthPx = Math.round(adSize.getWidth() * density);
        int heightPx = Math.round(adSize.getHeight() * density);
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(widthPx, heightPx);
        } else {
            params.width = widthPx;
            params.height = heightPx;
        }
        setLayoutParams(params);
    }
}
