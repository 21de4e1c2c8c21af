/*
 * Robolectric tests of the settings, the remove-ads purchase and back navigation, driven through
 * Screen. Each test taps buttons and picks dialog items, then checks views or saved prefs. A
 * second Screen shows what survives a fresh start.
 */
package com.meldatro.apps.hockeyboard

import android.graphics.drawable.ColorDrawable
import android.view.View
import com.afollestad.materialdialogs.list.getRecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import common.utils.CommonUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val screen = Screen()
    private val b = screen.b

    private fun pickItem(index: Int) {
        // Clicks the list item at that position in the open dialog, then idles so the click's
        // posted work finishes before the next step.
        screen.dialog().getRecyclerView().findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        Screen.idle()
    }

    private fun setting(item: Int, choice: Int) {
        screen.tap(b.settingButton)
        pickItem(item)
        // Settings item 2 is the board colour, which uses a colour chooser rather than a
        // single-choice list.
        if (item == 2) screen.pickColor(choice) else pickItem(choice)
    }

    @Test
    fun settingsAreAppliedAndKept() {
        setting(0, 1)
        assertEquals(1, b.boardView.getHockeyType())
        assertEquals(View.GONE, b.ballButton.visibility)
        assertEquals(View.VISIBLE, b.secondBallButton.visibility)
        setting(1, 1)
        assertEquals(1, b.boardView.getGroundStyleType())
        setting(2, 1)
        val color = 0xFF1E88E5.toInt()
        assertEquals(color, (b.boardBackgroundLayout.background as ColorDrawable).color)

        // A fresh screen must read back the saved hockey type, ground style and colour.
        val next = Screen().b
        assertEquals(listOf(1, 1), listOf(next.boardView.getHockeyType(), next.boardView.getGroundStyleType()))
        assertEquals(color, (next.boardBackgroundLayout.background as ColorDrawable).color)
        assertEquals(View.VISIBLE, next.secondBallButton.visibility)
    }

    @Test
    fun removeAdsIsUnpaidUntilAPurchaseArrives() {
        screen.tap(b.removeAdsButton)
        // Billing setup answers asynchronously, so the toast is polled up to 50 times at 100 ms
        // each.
        for (i in 0 until 50) {
            if (ShadowToast.getLatestToast() != null) break
            Thread.sleep(100)
            Screen.idle()
        }
        assertEquals(screen.activity.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, b.adLayout.visibility)
        assertFalse(CommonUtils.getBooleanPref(screen.activity, "remove_ads", false))

        // Marked acknowledged, so the listener makes no acknowledgement call for it.
        val purchase = Purchase("""{"orderId":"1","productId":"remove_ads","purchaseState":0,
            "purchaseToken":"token","acknowledged":true}""", "")
        val ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build()
        // Called directly, as the store would after a completed purchase.
        screen.activity.purchasesUpdatedListener.onPurchasesUpdated(ok, listOf(purchase))
        assertTrue(CommonUtils.getBooleanPref(screen.activity, "remove_ads", false))
        assertEquals(View.GONE, b.adLayout.visibility)
        // The bought flag must also keep the ads hidden on a fresh screen.
        assertEquals(View.GONE, Screen().b.adLayout.visibility)
    }

    @Test
    fun backFinishesTheApp() {
        screen.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(screen.activity.isFinishing)
    }
}
