// Stand-in for the ad network, which the code does not name: it shows no ad and reports it closed.
package app.cleaner.core.data.ads

class AdManager {
    fun show(listener: AdCloseListener) = listener.onAdClosed()

    companion object {
        val instance = AdManager()
    }
}
