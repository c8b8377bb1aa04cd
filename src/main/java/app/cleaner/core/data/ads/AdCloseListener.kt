/*
 * Callback run when an ad closes, as AdManager.show reports it.
 */
package app.cleaner.core.data.ads

interface AdCloseListener {
    fun onAdClosed()
}
