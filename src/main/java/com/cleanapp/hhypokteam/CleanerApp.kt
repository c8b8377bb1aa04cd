/*
 * Sets up app-wide state once per process. Preferences come first, since countDownBoost and every
 * later reader need prefs, and the billing client follows.
 */
package com.cleanapp.hhypokteam

import android.app.Application
import app.cleaner.core.data.BillingPrefs
import app.cleaner.core.data.billing.BillingHolder

class CleanerApp : Application() {
    override fun onCreate() {
        super.onCreate()
        BillingPrefs.prefs = BillingPrefs(this)
        // Each start brings the boost nudge one step closer.
        BillingPrefs.prefs.countDownBoost()
        BillingHolder.connect(this)
    }
}
