/*
 * Replacement for ZBar's ImageScanner (native barcode scanner) that hands the Y800 frame to ZXing
 * and keeps every barcode found as the results.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

    private SymbolSet results = new SymbolSet(new ArrayList<Symbol>());

    /**
     * ZXing always reads the whole frame, so the scan density settings have nothing to change.
     */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * @return how many barcodes the frame holds (0 for none)
     */
    public int scanImage(Image image) {
        if (!"Y800".equals(image.format) && !"GREY".equals(image.format)) {
            throw new UnsupportedOperationException("Image format " + image.format);
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
                0, 0, image.width, image.height, false);
        List<Symbol> symbols = new ArrayList<Symbol>();
        try {
            // The barcode types read are those ZXing's MultiFormatReader handles by default, not
            // ZBar's, so a frame can give other results than the native scanner would.
            Result[] found = new GenericMultipleBarcodeReader(new MultiFormatReader())
                    .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)));
            for (Result result : found) {
                symbols.add(new Symbol(result.getText()));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        results = new SymbolSet(symbols);
        return symbols.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
