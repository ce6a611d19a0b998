// Stand-in for Google Mobile Ads (the registry does not serve it here): a banner size in dp,
// the asked width and a fixed banner height.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {

    private static final int BANNER_HEIGHT_DP = 50;

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int widthDp) {
        // Height fixed at 50; the library picks it from the device screen.
        return new AdSize(widthDp, BANNER_HEIGHT_DP);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
