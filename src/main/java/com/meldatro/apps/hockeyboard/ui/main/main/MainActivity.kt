/*
 * Sets up the navigation host once, then handles taps routed to it. The settings dialogs save an
 * int pref and ask the main fragment to redraw. The remove-ads tap connects to Play Billing, looks
 * up the remove_ads product and opens the purchase flow; the store reports back through
 * purchasesUpdatedListener. The same constant names both the product and the pref flag. The main
 * fragment is found anew on each use, so these calls do nothing while it is absent.
 */
package com.meldatro.apps.hockeyboard.ui.main.main

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.color.colorChooser
import com.afollestad.materialdialogs.list.listItems
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.meldatro.apps.hockeyboard.R
import common.utils.CommonUtils

/** Hosts the navigation graph (main screen, board list), the settings dialogs and the remove-ads purchase. */
class MainActivity : AppCompatActivity() {
    private var billingClient: BillingClient? = null

    /** The store's answer to a purchase: a bought removal of ads is kept and the ads hidden. */
    val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
        val bought = purchases.orEmpty().filter {
            // Only completed purchases of this product count; pending ones leave the ads shown.
            it.purchaseState == Purchase.PurchaseState.PURCHASED && REMOVE_ADS in it.products
        }
        if (result.responseCode == BillingClient.BillingResponseCode.OK && bought.isNotEmpty()) {
            CommonUtils.saveBooleanPref(this, REMOVE_ADS, true)
            mainFragment?.binding?.adLayout?.visibility = View.GONE
            // Play Billing expects each one-time purchase to be acknowledged; purchases already
            // acknowledged are skipped.
            bought.filter { !it.isAcknowledged }.forEach {
                billingClient?.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()) {}
            }
        }
    }

    /**
     * The host set as primary navigation fragment in onCreate holds the destinations as its
     * children. The value is null when no MainFragment is among them.
     */
    private val mainFragment
        get() = supportFragmentManager.primaryNavigationFragment
            ?.childFragmentManager?.fragments?.firstOrNull { it is MainFragment } as MainFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation, the fragment manager restores the host itself, so adding it again
        // would give two hosts.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.xml.nav_graph)
            // commitNow makes the host exist before onCreate returns. As the primary navigation
            // fragment it receives back presses, so back on the start destination finishes the
            // activity.
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, host)
                .setPrimaryNavigationFragment(host)
                .commitNow()
        }
    }

    fun onBoardChanged() {
        mainFragment?.refreshBoardState()
    }

    /**
     * The View parameter fits a click handler's signature. The picked index selects hockey type,
     * ground style, or otherwise board colour.
     */
    fun onClickSetting(@Suppress("UNUSED_PARAMETER") view: View) {
        MaterialDialog(this).show {
            title(R.string.setting)
            listItems(R.array.settings) { _, index, _ ->
                when (index) {
                    0 -> chooseSetting("HOCKEY_TYPE", R.array.hockey_types)
                    1 -> chooseSetting("GROUND_STYLE_TYPE", R.array.ground_styles)
                    else -> chooseBoardColor()
                }
            }
        }
    }

    private fun chooseSetting(key: String, items: Int) {
        MaterialDialog(this).show {
            // The chosen row index itself is stored, so the array order fixes the meaning: index 1
            // of the hockey types is what BoardView draws as type 1.
            listItemsSingleChoice(items, initialSelection = CommonUtils.getIntPref(context, key, 0)) { _, index, _ ->
                CommonUtils.saveIntPref(context, key, index)
                mainFragment?.refreshBoardState()
            }
        }
    }

    private fun chooseBoardColor() {
        val boardColor = ContextCompat.getColor(this, R.color.colorBoardBG)
        // The layout's default board colour comes first, so it stays selectable. The chosen colour
        // int is saved and later serves as the initial selection.
        val colors = intArrayOf(boardColor, 0xFF1E88E5.toInt(), 0xFFE3F2FD.toInt(), 0xFF37474F.toInt(), 0xFF6D4C41.toInt())
        MaterialDialog(this).show {
            title(R.string.select_background_color)
            colorChooser(colors, initialSelection = CommonUtils.getIntPref(context, "BOARD_BACKGROUND_COLOR", boardColor)) { _, color ->
                CommonUtils.saveIntPref(context, "BOARD_BACKGROUND_COLOR", color)
                mainFragment?.refreshBoardState()
            }
            positiveButton(android.R.string.ok)
        }
    }

    /** Asks the store to sell the removal of ads; where it can't, the user is told and ads stay. */
    fun onClickRemoveAds(@Suppress("UNUSED_PARAMETER") view: View) {
        // Play Billing requires pending purchases to be enabled before build.
        val client = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        billingClient = client
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                    // runOnUiThread puts the toast on the main thread, whichever thread the setup
                    // callback runs on.
                    runOnUiThread { CommonUtils.showToast(this@MainActivity, getString(R.string.billing_unavailable)) }
                    return
                }
                val product = QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(REMOVE_ADS).setProductType(BillingClient.ProductType.INAPP).build()
                client.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(listOf(product)).build()
                ) { _, details ->
                    details.firstOrNull()?.let {
                        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(it).build()
                        client.launchBillingFlow(this@MainActivity,
                            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params)).build())
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    companion object {
        const val REMOVE_ADS = "remove_ads"
    }
}
