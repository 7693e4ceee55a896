/*
 * Replacement for ZBar's Symbol (native barcode scanner): one decoded barcode.
 */
package net.sourceforge.zbar;

public class Symbol {

    /**
     * Only the decoded text is kept; ZBar's Symbol also reports the barcode type and its location
     * in the frame.
     */
    private final String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
