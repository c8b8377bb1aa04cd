/*
 * Presents the subscription offer and starts a purchase. onViewCreated builds price strings from
 * the stored prices and currency, fills the plan and terms labels, and selects the month plan. The
 * two plan rows toggle selected states, which the pay button reads to pick the SKU. A completed
 * purchase arrives through the PurchaseCallback placed on BillingHolder; it marks the user premium
 * via exitToMain and logs an analytics event.
 */
package app.premium

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cleaner.core.ViewIds
import app.cleaner.core.data.BillingPrefs
import app.cleaner.core.data.billing.BillingHolder
import app.cleaner.core.data.billing.BillingPurchaseListener
import app.cleaner.core.data.billing.PurchaseCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.SkuDetailsParams
import com.cleanapp.hhypokteam.MainActivity
import com.cleanapp.hhypokteam.R
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.DecimalFormat
import java.util.HashMap

@SuppressLint("StringFormatMatches")
class PremiumFragment : Fragment(R.layout.new_premium_fragment) {

    /**
     * The lazy id-to-view cache filled by findCachedView; it is cleared in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Holds the amount plus the currency symbol; set in onViewCreated and reused by the price
     * labels and the terms string.
     */
    private var monthPrice = ""
    private var yearPrice = ""

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val from = arguments!!.getString("TAG_FROM")
        BillingPrefs.prefs.refresh()
        // The #.## pattern drops trailing zeros, so the defaults 4.0 and 38.0, used when no price
        // is stored, show as "4" and "38", while 3.99 stays "3.99".
        val df = DecimalFormat("#.##")
        monthPrice = "${df.format(BillingPrefs.prefs.getPreferences().getFloat("MONTH_PRICE_TAG", 4.0f))} ${BillingPrefs.prefs.currencySymbol()}"
        yearPrice = "${df.format(BillingPrefs.prefs.getPreferences().getFloat("YEAR_PRICE_TAG", 38.0f))} ${BillingPrefs.prefs.currencySymbol()}"
        (findCachedView(ViewIds.tvMonthLong) as TextView).text = getString(R.string.white_month).split("1 ")[1]
        (findCachedView(ViewIds.tvYearLong) as TextView).text = getString(R.string.white_year).split("1 ")[1]
        (findCachedView(ViewIds.tvMonthPrice) as TextView).text = "${monthPrice} ${getString(R.string.in_month_shield)}"
        (findCachedView(ViewIds.tvYearPrice) as TextView).text = "${yearPrice} ${getString(R.string.in_year_shield)}"
        (findCachedView(ViewIds.tvTerms) as TextView).text =
            resources.getString(R.string.new_terms, monthPrice, yearPrice)
        // The highlight runs from the first '2' through the first '7' of the resource string. Both
        // characters must be present, with the '2' first, or setSpan receives an invalid range.
        val propString = resources.getString(R.string.join_28_197_people_who_upgraded_this_week)
        val propSpannable = SpannableString(propString)
        val start = propString.indexOf("2")
        val end = propString.indexOf("7") + 1
        propSpannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.join_sub)), start, end,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        (findCachedView(ViewIds.tvProp) as TextView).text = propSpannable
        // The month plan starts out selected, and the pay button reads that selected state.
        selectMonthPlan()
        (findCachedView(ViewIds.llSubMonth) as LinearLayout).setOnClickListener(PlanClickListener(0, this))
        (findCachedView(ViewIds.llSubYear) as LinearLayout).setOnClickListener(PlanClickListener(1, this))
        if(requireActivity() is MainActivity) {
            (findCachedView(ViewIds.tvHead) as TextView).visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        (findCachedView(ViewIds.btnPay) as Button).setOnClickListener {
            activity?.apply {
                val from = arguments!!.getString("TAG_FROM")
                val monthPlanRow = findCachedView(ViewIds.llSubMonth) as LinearLayout
                // BillingHolder keeps a single callback, so each pay click overwrites it with one
                // bound to this fragment.
                BillingHolder.purchaseCallback = object : PurchaseCallback {
                    override fun onPurchased() {
                        exitToMain(this@PremiumFragment)
                        FirebaseAnalytics.getInstance(this@PremiumFragment.activity!!)
                            .logEvent("trial", null)
                    }
                }
                // If the month row is selected the query uses sub_month, otherwise sub_year. Both
                // are queried as subscriptions, and the SKU details go to a
                // BillingPurchaseListener built with the activity.
                if (monthPlanRow.isSelected) {
                    val skuParams = SkuDetailsParams.newBuilder().setSkusList(listOf("sub_month"))
                        .setType(BillingClient.SkuType.SUBS).build()
                    BillingHolder.playStoreBillingClient.querySkuDetailsAsync(skuParams, BillingPurchaseListener(this))
                } else {
                    val skuParams = SkuDetailsParams.newBuilder().setSkusList(listOf("sub_year"))
                        .setType(BillingClient.SkuType.SUBS).build()
                    BillingHolder.playStoreBillingClient.querySkuDetailsAsync(skuParams, BillingPurchaseListener(this))
                }
            }
        }
    }

    /**
     * Caches lookups by id. While the fragment has no view it returns null without caching, and it
     * looks up again any id whose cached result was null.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view = viewCache?.get(id)
        if (view == null) {
            view = getView() ?: return null
            view = view.findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }

    companion object {
        /**
         * onViewCreated and the pay click read TAG_FROM through arguments!!, so an instance
         * created without arguments throws there.
         */
        fun newInstance(from: String) : PremiumFragment {
            val bundle = Bundle()
            bundle.putString("TAG_FROM", from)
            val premiumFragment = PremiumFragment()
            premiumFragment.arguments = bundle
            return premiumFragment
        }

        /**
         * Marks the user premium first, then opens MainActivity and finishes the host activity.
         */
        fun exitToMain(premiumFragment: PremiumFragment) {
            // fails fast when the fragment is no longer attached
            premiumFragment.requireContext()
            BillingPrefs.prefs.setPremium(true)
            premiumFragment.startActivity(Intent(premiumFragment.context, MainActivity::class.java))
            premiumFragment.activity?.finish()
        }
    }

    /**
     * Selects the month row and its three labels and clears the year ones, so exactly one plan is
     * selected when the pay button checks.
     */
    fun selectMonthPlan() {
        (findCachedView(ViewIds.llSubMonth) as LinearLayout).isSelected = true
        (findCachedView(ViewIds.tvOneMonth) as TextView).isSelected = true
        (findCachedView(ViewIds.tvMonthLong) as TextView).isSelected = true
        (findCachedView(ViewIds.tvMonthPrice) as TextView).isSelected = true
        (findCachedView(ViewIds.llSubYear) as LinearLayout).isSelected = false
        (findCachedView(ViewIds.tvOneYear) as TextView).isSelected = false
        (findCachedView(ViewIds.tvYearLong) as TextView).isSelected = false
        (findCachedView(ViewIds.tvYearPrice) as TextView).isSelected = false
    }

    /**
     * A which of 0 selects the month plan and 1 the year plan; other values do nothing.
     */
    class PlanClickListener(val which: Int, val fragment: PremiumFragment): View.OnClickListener {
        override fun onClick(v: View?) {
            when (which) {
                0 -> {
                    fragment.selectMonthPlan()
                }
                // Mirrors selectMonthPlan for the year plan.
                1 -> {
                    (fragment.findCachedView(ViewIds.llSubMonth) as LinearLayout).isSelected = false
                    (fragment.findCachedView(ViewIds.tvOneMonth) as TextView).isSelected = false
                    (fragment.findCachedView(ViewIds.tvMonthLong) as TextView).isSelected = false
                    (fragment.findCachedView(ViewIds.tvMonthPrice) as TextView).isSelected = false
                    (fragment.findCachedView(ViewIds.llSubYear) as LinearLayout).isSelected = true
                    (fragment.findCachedView(ViewIds.tvOneYear) as TextView).isSelected = true
                    (fragment.findCachedView(ViewIds.tvYearLong) as TextView).isSelected = true
                    (fragment.findCachedView(ViewIds.tvYearPrice) as TextView).isSelected = true
                }
            }
        }

    }
}
