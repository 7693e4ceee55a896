/*
 * filter makes two passes through mean: rows of the input into a scratch array, then columns of
 * that array into the result. The input is left unchanged, and pixels must hold width * height
 * values.
 */
package br.com.torrario.budweiser.greatexperience.util;

/**
 * A box blur over ARGB pixels: each channel becomes the mean of the pixels within the radius, one
 * horizontal and one vertical pass.
 */
public class BlurFilter {

	private float radius;

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public int[] filter(int[] pixels, int width, int height) {
		// The radius is at least 1, so 0.3 still averages 3 pixels, and 2.4 rounds to 2, giving a
		// 5 pixel window.
		int r = Math.max(1, Math.round(radius));
		int[] horizontal = new int[pixels.length];
		int[] result = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				horizontal[y * width + x] = mean(pixels, y * width, 1, x, width, r);
			}
		}
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				result[y * width + x] = mean(horizontal, x, width, y, height, r);
			}
		}
		return result;
	}

	// Mean of each channel of the pixels start + i * step, for i within r of center in [0, length).
	private static int mean(int[] pixels, int start, int step, int center, int length, int r) {
		long a = 0, red = 0, g = 0, b = 0;
		// The window is cut at the edges, so with r = 2 the pixel at index 0 averages 3 pixels,
		// not 5.
		int from = Math.max(0, center - r), to = Math.min(length - 1, center + r), n = to - from + 1;
		for (int i = from; i <= to; i++) {
			int p = pixels[start + i * step];
			// >>> keeps alpha in 0..255, where >> would turn any alpha above 127 negative.
			a += p >>> 24;
			red += (p >> 16) & 0xff;
			g += (p >> 8) & 0xff;
			b += p & 0xff;
		}
		return (int) (a / n) << 24 | (int) (red / n) << 16 | (int) (g / n) << 8 | (int) (b / n);
	}
}
