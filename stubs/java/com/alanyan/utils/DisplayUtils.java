// Stands in for the original developer's helper library (com.alanyan), which is served nowhere.
package com.alanyan.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {

	/** {宽, 高}，像素 */
	public static int[] getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().densityDpi / 160f;
	}
}
