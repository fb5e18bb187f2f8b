package com.evrorex.ubuntu.lock.screen;

import android.graphics.Bitmap;

/**
 * Box blur of one region of a bitmap, run once along the rows and once along the columns.
 */
public class BlurImage {

	/**
	 * Returns a new bitmap, a copy of the given one whose region (x, y, w, h) is blurred with
	 * the given radius; each pixel becomes the mean of the pixels within radius of it inside the
	 * region.
	 */
	public static Bitmap fastblur(Bitmap bitmap, int radius, int x, int y, int w, int h) {
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1)
			return out;
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, x, y, w, h);
		blur(pix, w, h, 1, w, radius);
		blur(pix, h, w, w, 1, radius);
		out.setPixels(pix, 0, w, x, y, w, h);
		return out;
	}

	/**
	 * Blurs lines of `length` pixels, `step` apart inside a line and `next` apart from line to
	 * line, with a running sum per channel.
	 */
	private static void blur(int[] pix, int length, int lines, int step, int next, int radius) {
		int[] line = new int[length];
		for (int l = 0; l < lines; l++) {
			int start = l * next;
			for (int i = 0; i < length; i++)
				line[i] = pix[start + i * step];
			long a = 0, r = 0, g = 0, b = 0;
			int count = 0;
			for (int i = 0; i < Math.min(radius, length); i++) {
				int c = line[i];
				a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
			for (int i = 0; i < length; i++) {
				int in = i + radius;
				if (in < length) {
					int c = line[in];
					a += c >>> 24; r += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
					count++;
				}
				int outIndex = i - radius - 1;
				if (outIndex >= 0) {
					int c = line[outIndex];
					a -= c >>> 24; r -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
					count--;
				}
				pix[start + i * step] = (int) (a / count) << 24 | (int) (r / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
			}
		}
	}
}
