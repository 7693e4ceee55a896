/*
 * Replacement for ZBar's Image (native barcode scanner): a camera frame for ImageScanner. Only the
 * "Y800" format (8-bit luminance rows, which an NV21 preview frame starts with) is read.
 */
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
