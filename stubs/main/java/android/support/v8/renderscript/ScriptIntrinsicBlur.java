/*
 * Stand-in for the RenderScript support library's ScriptIntrinsicBlur: a box blur in plain Java
 * (a horizontal then a vertical pass of width 2 * radius + 1, edges repeated) instead of the
 * renderer's Gaussian blur.
 */
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private int radius = 5;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * The element is ignored here, while the library throws unless it is U8_4 or U8.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * @param radius 0 to 25 pixels, as RenderScript takes
     */
    public void setRadius(float radius) {
        // There is no range check here, while the library throws for a radius of 0 or less, or
        // above 25.
        this.radius = Math.round(radius);
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void forEach(Allocation output) {
        int[] rows = new int[input.pixels.length];
        for (int y = 0; y < input.height; y++) {
            blurLine(input.pixels, rows, y * input.width, 1, input.width);
        }
        for (int x = 0; x < input.width; x++) {
            blurLine(rows, output.pixels, x, input.width, input.height);
        }
    }

    /**
     * Averages each channel over a sliding window along one line of length pixels, step apart.
     */
    private void blurLine(int[] src, int[] dst, int start, int step, int length) {
        int window = 2 * radius + 1;
        int[] sums = new int[4];
        for (int i = -radius; i <= radius; i++) {
            add(sums, src[start + clamp(i, length) * step], 1);
        }
        for (int i = 0; i < length; i++) {
            dst[start + i * step] = (sums[0] / window) << 24 | (sums[1] / window) << 16
                    | (sums[2] / window) << 8 | sums[3] / window;
            add(sums, src[start + clamp(i - radius, length) * step], -1);
            add(sums, src[start + clamp(i + radius + 1, length) * step], 1);
        }
    }

    private static void add(int[] sums, int pixel, int sign) {
        sums[0] += sign * (pixel >>> 24);
        sums[1] += sign * (pixel >> 16 & 0xff);
        sums[2] += sign * (pixel >> 8 & 0xff);
        sums[3] += sign * (pixel & 0xff);
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : i >= length ? length - 1 : i;
    }
}
