/*
 * Replacement for ZBar's Config constants (native barcode scanner), the ones the app sets.
 */
package net.sourceforge.zbar;

public final class Config {

    public static final int X_DENSITY = 0x100;
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
