// Stand-in for Google Mobile Ads (the registry does not serve it here): an ad request with no
// options; it is only passed to loadAd.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
