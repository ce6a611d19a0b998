/*
 * Holds one fixed integer constant in a class that cannot be instantiated.
 */
package com.google.android.gms.ads;

public final class R$style
{
    private R$style() {}
    
    public static final int Theme_IAPTheme = 2131689809;
}
