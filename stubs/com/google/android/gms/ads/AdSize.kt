// Stand-in for the ad service's AdSize, which no registry here serves: only the call CommonUtils
// makes. No ads are fetched or shown; the size is computed from the width it is given.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    /**
     * getCurrentOrientationAnchoredAdaptiveBannerAdSize ignores its context here, while the real
     * SDK uses it to size the banner for the device's screen.
     */
    companion object {
        /** A banner as wide as asked, 15% of that high, kept between 50 and 90 dp. */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, (width * 15 / 100).coerceIn(50, 90))
    }
}
