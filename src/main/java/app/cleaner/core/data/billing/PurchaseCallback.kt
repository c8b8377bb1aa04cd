/*
 * Told by BillingHolder when an update contains a completed purchase.
 */
package app.cleaner.core.data.billing

interface PurchaseCallback {
    fun onPurchased()
}
