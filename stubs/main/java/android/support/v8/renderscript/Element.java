/*
 * Stand-in for the RenderScript support library's Element: the pixel kind a script works on. Only
 * U8_4 (one ARGB_8888 pixel) is used.
 */
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    /**
     * Ignores rs and returns a new Element each time, unlike the library, which caches one per
     * context.
     */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
