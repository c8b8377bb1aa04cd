/*
 * Wraps one private SharedPreferences file holding the premium flag, the boost launch countdown,
 * the boost status flag that BoostProccessActivity writes, and the plan prices and currency symbol
 * from the store. CleanerApp sets the shared instance in prefs before anything reads it. refresh
 * uses BillingHolder's client, so BillingHolder.connect must have run first, or a test must have
 * set the client; its writes land later, when the store answers.
 */
package app.cleaner.core.data

import android.content.Context
import android.content.SharedPreferences
import app.cleaner.core.data.billing.BillingHolder
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import java.util.Currency

/** The app's preferences: premium state, store prices and the boost launch counter. */
class BillingPrefs(context: Context) {
    private val preferences = context.getSharedPreferences("billing_prefs", Context.MODE_PRIVATE)

    fun getPreferences(): SharedPreferences = preferences

    /**
     * A missing flag counts as not premium, so ads stay on until setPremium(true).
     */
    fun adsEnabled() = !preferences.getBoolean("PREMIUM_TAG", false)

    fun setPremium(premium: Boolean) = preferences.edit().putBoolean("PREMIUM_TAG", premium).apply()

    /** Launches left before the boost screen opens by itself; null until the first launch. */
    fun boostCounter(): Int? =
        if (preferences.contains("BOOST_COUNTER_TAG")) preferences.getInt("BOOST_COUNTER_TAG", 0) else null

    /**
     * 3 is also the start value that countDownBoost assumes when no counter exists yet.
     */
    fun resetBoostCounter() = preferences.edit().putInt("BOOST_COUNTER_TAG", 3).apply()

    /**
     * Never goes below 0: from null it writes 2 (3 - 1), and from 0 it stays 0. BoostTest expects
     * 2 after the first app start.
     */
    fun countDownBoost() =
        preferences.edit().putInt("BOOST_COUNTER_TAG", maxOf(0, (boostCounter() ?: 3) - 1)).apply()

    /**
     * The default is "$" until refresh stores the store's currency.
     */
    fun currencySymbol(): String = preferences.getString("CURRENCY_TAG", "$")!!

    /** Asks the store for the plans' prices and keeps those it answers with. */
    fun refresh() {
        val params = SkuDetailsParams.newBuilder().setSkusList(listOf("sub_month", "sub_year"))
            .setType(BillingClient.SkuType.SUBS).build()
        BillingHolder.playStoreBillingClient.querySkuDetailsAsync(params) { result, details ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                val editor = preferences.edit()
                details?.forEach {
                    // Micros to units: 2_500_000 becomes 2.5.
                    val price = it.priceAmountMicros / 1_000_000f
                    when (it.sku) {
                        "sub_month" -> editor.putFloat("MONTH_PRICE_TAG", price)
                        "sub_year" -> editor.putFloat("YEAR_PRICE_TAG", price)
                    }
                    // Written once per plan, so the currency of the last plan in the answer wins.
                    editor.putString("CURRENCY_TAG", Currency.getInstance(it.priceCurrencyCode).symbol)
                }
                editor.apply()
            }
        }
    }

    companion object {
        /** The app-wide instance, set when the app starts. */
        lateinit var prefs: BillingPrefs
    }
}
