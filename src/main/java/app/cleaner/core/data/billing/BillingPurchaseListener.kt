/*
 * Turns a plan's store details into a purchase. Given as the listener to a details query, it
 * launches the Play billing flow for the first plan returned, and it does nothing on a failed or
 * empty answer. The purchase result later reaches BillingHolder.onPurchasesUpdated, not this
 * class.
 */
package app.cleaner.core.data.billing

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener

/** Opens the store's purchase flow on [activity] for the plan the store describes. */
class BillingPurchaseListener(private val activity: Activity) : SkuDetailsResponseListener {
    override fun onSkuDetailsResponse(result: BillingResult, details: MutableList<SkuDetails>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK) return
        val skuDetails = details?.firstOrNull() ?: return
        BillingHolder.playStoreBillingClient.launchBillingFlow(
            activity, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
        )
    }
}
