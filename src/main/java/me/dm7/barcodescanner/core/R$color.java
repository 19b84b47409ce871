/*
 * Holds the integer resource identifiers for the three viewfinder colors of the scanner view.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border = 2131100231;
    public static final int viewfinder_laser = 2131100232;
    public static final int viewfinder_mask = 2131100233;
}
