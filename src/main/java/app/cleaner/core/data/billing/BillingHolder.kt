/*
 * Holds the single Play Billing client and receives every purchase update from it. connect builds
 * the client with this object as its purchases listener, and BillingPrefs.refresh and
 * BillingPurchaseListener use the same client. Completed purchases are acknowledged and then
 * reported to whichever PurchaseCallback is set, if any.
 */
package app.cleaner.core.data.billing

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener

/** The app's Play Billing client and where its purchases go. */
object BillingHolder : PurchasesUpdatedListener {
    /**
     * lateinit, so any use before connect throws. Tests overwrite it with their own client.
     */
    lateinit var playStoreBillingClient: BillingClient
    var purchaseCallback: PurchaseCallback? = null

    fun connect(context: Context) {
        playStoreBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        playStoreBillingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {}
            override fun onBillingServiceDisconnected() {}
        })
    }

    override fun onPurchasesUpdated(result: BillingResult, purchases: MutableList<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        // Pending purchases are dropped here, and a null list counts as empty.
        val bought = purchases.orEmpty().filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
        bought.filter { !it.isAcknowledged }.forEach {
            val params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(it.purchaseToken).build()
            playStoreBillingClient.acknowledgePurchase(params) {}
        }
        // One callback per update, however many plans were bought, and it does not wait for the
        // acknowledgements to finish.
        if (bought.isNotEmpty())
            purchaseCallback?.onPurchased()
    }
}
