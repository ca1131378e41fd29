package com.io.util;

import android.content.Context;

public class DensityUtil {

	/** dp 转 px，四舍五入 */
	public static int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
