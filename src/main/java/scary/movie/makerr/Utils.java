/*
 * Holds the font shared between screens and a helper that picks a BitmapFactory sample size.
 */
package scary.movie.makerr;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;

public class Utils {

	/** The app's font, set by the start and list screens from fonts/ghost.ttf. */
	public static Typeface face;

	/**
	 * The largest power-of-two sample size that still decodes the image (whose bounds the options
	 * hold) at least reqWidth wide and reqHeight high.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
			int reqHeight) {
		int inSampleSize = 1;
		// options must already hold the image's bounds, as a bounds-only decode leaves them; e.g.
		// 1000x800 asked for 200x200 gives 2, then 4, and stops because 1000/8 is under 200.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
