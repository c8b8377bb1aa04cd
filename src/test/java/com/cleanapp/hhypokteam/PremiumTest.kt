/*
 * Robolectric tests of the premium screen and the purchase path. PayingBillingClient takes the
 * place of BillingHolder's client and answers synchronously. A click on Pay therefore runs the
 * details query, BillingPurchaseListener, the billing flow, BillingHolder.onPurchasesUpdated and
 * the purchase callback before performClick returns. Tests that keep CleanerApp's client expect
 * default prices and no purchase.
 */
package com.cleanapp.hhypokteam

import android.app.Activity
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import app.boost.BoostFragment
import app.cleaner.core.data.BillingPrefs
import app.cleaner.core.data.billing.BillingHolder
import app.premium.PremiumFragment
import com.android.billingclient.api.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/** A store that answers OK: 2.5 EUR a month, 30 EUR a year, and every billing flow ends in a purchase. */
class PayingBillingClient : BillingClient() {
    private val ok = BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build()
    /**
     * Plan lists of each details query, in order. Opening the screen already queries both plans,
     * so the tests read last().
     */
    val queried = mutableListOf<List<String>>()
    val acknowledged = mutableListOf<String>()

    override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        queried += params.skusList
        listener.onSkuDetailsResponse(ok, params.skusList.map {
            // The month plan costs 2_500_000 micros (2.5) and anything else 30_000_000 (30), both
            // in EUR.
            val micros = if (it == "sub_month") 2_500_000 else 30_000_000
            SkuDetails("""{"productId":"$it","type":"subs","price_amount_micros":$micros,"price_currency_code":"EUR"}""")
        })
    }

    override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        // Reports a purchase with token "token", not yet acknowledged, straight to BillingHolder,
        // as the store's listener would.
        BillingHolder.onPurchasesUpdated(ok, mutableListOf(Purchase("""{"purchaseToken":"token","purchaseState":1,"acknowledged":false}""", "")))
        return ok
    }

    override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        // Records tokens so the test can check that BillingHolder acknowledged the purchase.
        acknowledged += params.purchaseToken
        listener.onAcknowledgePurchaseResponse(ok)
    }

    /**
     * The rest are fixed answers or no-ops. queryPurchases throws, so any call to it fails the
     * test.
     */
    override fun getConnectionState() = ConnectionState.CONNECTED
    override fun isFeatureSupported(feature: String) = ok
    override fun isReady() = true
    override fun queryPurchases(type: String) = throw UnsupportedOperationException()
    override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) {}
    override fun endConnection() {}
    override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) {}
    override fun queryPurchaseHistoryAsync(type: String, l: PurchaseHistoryResponseListener) {}
    override fun queryPurchasesAsync(type: String, l: PurchasesResponseListener) {}
    override fun startConnection(l: BillingClientStateListener) {}
}

@RunWith(RobolectricTestRunner::class)
class PremiumTest {
    /**
     * Clicks the premium button and idles so the fragment commit and any store reply land.
     */
    private fun openPremium(): MainActivity = start(MainActivity::class.java).also {
        it.findViewById<View>(R.id.btnPremium).performClick()
        idle()
    }

    @Test
    fun startsOnBoostAndSwitchesToPremiumWithoutHeader() {
        val activity = start(MainActivity::class.java)
        val shown = { activity.supportFragmentManager.findFragmentById(R.id.container) }
        assertTrue(shown() is BoostFragment)
        activity.findViewById<View>(R.id.btnPremium).performClick()
        idle()
        assertTrue(shown() is PremiumFragment)
        // The premium screen opened from MainActivity keeps its tvHead header gone.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvHead).visibility)
        activity.findViewById<View>(R.id.btnBoost).performClick()
        idle()
        assertTrue(shown() is BoostFragment)
    }

    @Test
    fun showsDefaultPricesPlansTermsAndHighlight() {
        // With no store answer the prices are defaults, shown with the "$" default from
        // currencySymbol.
        val activity = openPremium()
        assertEquals("4 $ a month", text(activity, R.id.tvMonthPrice))
        assertEquals("38 $ a year", text(activity, R.id.tvYearPrice))
        assertEquals("month", text(activity, R.id.tvMonthLong))
        assertEquals("year", text(activity, R.id.tvYearLong))
        assertTrue(text(activity, R.id.tvTerms).contains("4 $ a month or 38 $ a year"))
        val prop = activity.findViewById<TextView>(R.id.tvProp).text as Spanned
        // Exactly one coloured span is expected, covering "28 197".
        val span = prop.getSpans(0, prop.length, ForegroundColorSpan::class.java).single()
        assertEquals("28 197", prop.substring(prop.getSpanStart(span), prop.getSpanEnd(span)))
    }

    @Test
    fun payBuysTheSelectedPlan() {
        val store = PayingBillingClient().also { BillingHolder.playStoreBillingClient = it }
        val activity = openPremium()
        val month = activity.findViewById<View>(R.id.llSubMonth)
        val year = activity.findViewById<View>(R.id.llSubYear)
        // The month plan is preselected.
        assertTrue(month.isSelected && !year.isSelected)
        activity.findViewById<View>(R.id.btnPay).performClick()
        // Pay queries only the selected plan.
        assertEquals(listOf("sub_month"), store.queried.last())

        year.performClick()
        assertTrue(year.isSelected && !month.isSelected)
        activity.findViewById<View>(R.id.btnPay).performClick()
        assertEquals(listOf("sub_year"), store.queried.last())
    }

    @Test
    fun storePricesAndPurchaseTurnPremiumOn() {
        val store = PayingBillingClient().also { BillingHolder.playStoreBillingClient = it }
        val activity = openPremium()
        val prefs = BillingPrefs.prefs.getPreferences()
        // The store's micros reached BillingPrefs as 2.5 and 30, and the screen shows them with
        // the € symbol for EUR.
        assertEquals(2.5f, prefs.getFloat("MONTH_PRICE_TAG", 0f))
        assertEquals(30f, prefs.getFloat("YEAR_PRICE_TAG", 0f))
        assertEquals("2.5 € a month", text(activity, R.id.tvMonthPrice))

        activity.findViewById<View>(R.id.btnPay).performClick()
        // One purchase was reported and acknowledged. The callback then turned premium on, started
        // MainActivity, finished this activity and logged an event mentioning trial under the
        // FirebaseAnalytics tag.
        assertEquals(listOf("token"), store.acknowledged)
        assertFalse(BillingPrefs.prefs.adsEnabled())
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.contains("trial") })
    }

    @Test
    fun payWithoutPlayStoreBuysNothing() {
        val activity = openPremium()
        // CleanerApp's client is kept here, so nothing is bought and no activity is started.
        activity.findViewById<View>(R.id.btnPay).performClick()
        idle()
        assertTrue(BillingPrefs.prefs.adsEnabled())
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
