/*
 * Keeps a design size in static fields set by init, and setAutoDensity later rescales an
 * activity's display metrics from it, so init must run first.
 */
package com.vallaria.support.utils;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

/**
 * Adapts an activity's display density to a design size, so a dp on the design spans the same
 * share of the screen's shorter side on every device.
 */
public class AutoUtils {
    private static int sDesignWidth;
    private static int sDesignHeight;
    private static float sDesignDensity;

    /**
     * Only stores the design size, in pixels at designDensity.
     */
    public static void init(Application application, int designWidth, int designHeight, float designDensity) {
        sDesignWidth = designWidth;
        sDesignHeight = designHeight;
        sDesignDensity = designDensity;
    }

    /**
     * Sets the density so the screen's shorter side spans the design's shorter side in dp (720 at
     * 2.0 gives 360 dp); scaledDensity changes by the same ratio. Does nothing before init.
     */
    public static void setAutoDensity(Activity activity) {
        // sDesignDensity stays 0 until init runs, and this check also guards the division on the
        // next lines.
        if (sDesignDensity <= 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        float designShortDp = Math.min(sDesignWidth, sDesignHeight) / sDesignDensity;
        float density = Math.min(metrics.widthPixels, metrics.heightPixels) / designShortDp;
        // Read before density is overwritten because the ratio needs the old value: a
        // scaledDensity of 3.3 at density 3.0 becomes 2.2 when density goes to 2.0, which keeps
        // the 1.1 font scale.
        metrics.scaledDensity = metrics.scaledDensity * (density / metrics.density);
        metrics.density = density;
        // Follows from 160 dpi per unit of density; for example, 2.0 gives 320.
        metrics.densityDpi = (int) (density * 160);
    }
}
