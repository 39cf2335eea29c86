package com.melvarix.fallame.fallameandroid.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measurements.
 */
public final class PixelUtil {

    private PixelUtil() {
    }

    /**
     * Width and height of the activity's display in pixels.
     */
    public static DisplayMetric getScreenWidthHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics reports the display's usable size, which can leave out system bars.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new DisplayMetric(metrics.widthPixels, metrics.heightPixels);
    }
}
