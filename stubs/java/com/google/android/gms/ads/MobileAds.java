// Stand-in for Google Mobile Ads (the registry does not serve it here): initialization needs
// no network, it reports completion at once; the app volume is only kept.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static float appVolume = 1.0f;

    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        if (listener != null) {
            // Called at once, inside initialize; the library calls back after setup.
            listener.onInitializationComplete(new InitializationStatus() {
            });
        }
    }

    public static void setAppVolume(float volume) {
        appVolume = volume;
    }
}
