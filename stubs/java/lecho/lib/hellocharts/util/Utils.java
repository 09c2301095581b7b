// Replacement for the hellocharts chart library (lecho.lib.hellocharts), which is not served: own small code, written from the app's calls.
package lecho.lib.hellocharts.util;

/** Replacement for hellocharts (not served): its colour and unit helpers. */
public class Utils {

	public static final int COLOR_BLUE = 0xFF33B5E5;

	public static int sp2px(float scaledDensity, int sp) {
		return (int) (sp * scaledDensity + 0.5f);
	}
}
