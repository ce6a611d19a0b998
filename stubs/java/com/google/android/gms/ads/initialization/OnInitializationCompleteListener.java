// Stand-in for Google Mobile Ads (the registry does not serve it here): the callback that
// MobileAds.initialize calls once it is done.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
