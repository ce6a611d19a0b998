// Stand-in for Google Mobile Ads (the registry does not serve it here): the status handed to
// the initialization listener. It carries nothing.
package com.google.android.gms.ads.initialization;

/**
 * Lacks the library's getAdapterStatusMap.
 */
public interface InitializationStatus {
}
