/*
 * Checks CommonUtils under Robolectric at the 420dpi qualifier, where density is 420 / 160 =
 * 2.625. It covers pixel conversion, date formatting, the four kinds of preference, lookups by
 * resource name and version, stream reading, colour darkness, drawable rendering and the ad banner
 * size. Each test calls the utilities directly with the application context. The ad size is the
 * exception: it needs a started Activity, because the width comes from that window's display.
 */
package com.meldatro.apps.hockeyboard

import android.graphics.Color
import com.google.android.gms.ads.AdSize
import common.utils.CommonUtils
import java.io.ByteArrayInputStream
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "420dpi")
class CommonUtilsTest {
    private val context = RuntimeEnvironment.getApplication()

    /** Density 2.625: both truncate, and null context gives 0. */
    @Test
    fun dpAndSpAreTruncatedToPixels() {
        assertEquals(26, CommonUtils.dpToPx(context, 10f))
        // 14 sp × 2.625 = 36.75 gives 36, not 37, so a rounded result would fail here.
        assertEquals(36, CommonUtils.spToPx(context, 14f))
        assertEquals(0, CommonUtils.dpToPx(null, 10f))
    }

    @Test
    fun datesFormatAndZeroIsEmpty() {
        // The default zone is set to UTC so the expected strings do not depend on the machine's
        // zone; this setting is JVM-wide.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // A zero time stamp gives an empty string, not the formatted epoch.
        assertEquals("", CommonUtils.formatDateYMD(0L))
        assertEquals("2026.08.01", CommonUtils.formatDateYMD(1785542400000L))
        assertEquals("Aug", CommonUtils.formatDate(1785542400000L, "MMM", Locale.US))
    }

    @Test
    fun prefsRoundTripUnderOneFile() {
        // Each type is written and then read back by the same key. A key never written gives the
        // caller's default (3). A null context gives 0 even though 3 was asked for as the default.
        CommonUtils.saveIntPref(context, "i", 7)
        CommonUtils.saveFloatPref(context, "f", 1.5f)
        CommonUtils.saveBooleanPref(context, "b", true)
        CommonUtils.saveStringPref(context, "s", "x")
        assertEquals(7, CommonUtils.getIntPref(context, "i", 0))
        assertEquals(1.5f, CommonUtils.getFloatPref(context, "f", 0f))
        assertTrue(CommonUtils.getBooleanPref(context, "b", false))
        assertEquals("x", CommonUtils.getStringPref(context, "s", null))
        assertEquals(3, CommonUtils.getIntPref(context, "missing", 3))
        assertEquals(0, CommonUtils.getIntPref(null, "i", 3))
    }

    @Test
    fun resourcesStreamsColoursAndSizes() {
        assertEquals("Hockey Board", CommonUtils.getStringByName(context, "app_name"))
        // An unknown resource name gives an empty string rather than an exception.
        assertEquals("", CommonUtils.getStringByName(context, "no_such_name"))
        assertEquals("1.0", CommonUtils.getVersionName(context))
        assertEquals("abc", CommonUtils.readStream(ByteArrayInputStream("abc".toByteArray())))
        assertTrue(CommonUtils.isDarkColor(Color.BLACK) && !CommonUtils.isDarkColor(Color.WHITE))
        // The rendered bitmap is expected to be 24 dp wide, which is 63 px at this density.
        assertEquals(CommonUtils.dpToPx(context, 24f), CommonUtils.drawableToBitmap(context, R.drawable.ic_arrow_drop_up).width)
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        val size = CommonUtils.getAdSize(activity)
        val display = context.createDisplayContext(activity.windowManager.defaultDisplay)
        // Dividing the real width in pixels by the density gives the width in dp, e.g. 840 / 2.625
        // = 320.
        val widthDp = (CommonUtils.getRealDisplayMetrics(display).widthPixels / 2.625f).toInt()
        assertEquals(320, widthDp)
        // At 320 dp, 320 × 15 / 100 = 48 is raised to the floor of 50, so the banner is 320 × 50.
        assertEquals(listOf(widthDp, (widthDp * 15 / 100).coerceIn(50, 90)), listOf(size.width, size.height))
        // At 600 dp, 600 × 15 / 100 = 90 lands exactly on the ceiling and is kept.
        assertEquals(listOf(600, 90), AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, 600).let { listOf(it.width, it.height) })
    }
}
