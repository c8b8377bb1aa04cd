/*
 * Shows the device's RAM usage and leads into the boost process screen. onStart reads a stored
 * boost flag to set up the optimize button, and may open BoostProccessActivity on its own when a
 * stored counter is zero. It then fills the memory labels and progress bar from ActivityManager
 * and /proc/meminfo. Every view lookup goes through findCachedView, whose map is only valid while
 * the fragment's view exists.
 */
package app.boost

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.cleaner.core.ViewIds
import app.cleaner.core.data.BillingPrefs
import com.cleanapp.hhypokteam.R
import com.cleanapp.hhypokteam.presentation.boost.BoostProccessActivity
import java.io.RandomAccessFile
import java.text.DecimalFormat
import java.util.HashMap
import java.util.regex.Pattern

class BoostFragment: Fragment(R.layout.boost_fragment_black) {
    /**
     * Keyed by view id and filled lazily by findCachedView. It is cleared in onDestroyView so
     * views from a destroyed layout are not reused after the view is recreated.
     */
    private var viewCache: HashMap<Int, View?>? = null

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onStart() {
        super.onStart()
        // A true flag means a boost already ran, so the button reads optimized and is disabled;
        // the automatic launch is only checked when the flag is false.
        val hasBoosted = BillingPrefs.prefs.getPreferences().getBoolean("BOOST_STATUS_TAG", false)
        if (!hasBoosted) {
            (findCachedView(ViewIds.btnOptimize) as Button).text = getString(R.string.optimize)
            (findCachedView(ViewIds.btnOptimize) as Button).isEnabled = true
            val boostCounter = BillingPrefs.prefs.boostCounter()
            // A null counter or any non-zero value skips the automatic launch; zero opens
            // BoostProccessActivity and then calls resetBoostCounter.
            if (boostCounter != null) {
                if (boostCounter == 0) {
                    startActivity(Intent(requireActivity(), BoostProccessActivity::class.java))
                    BillingPrefs.prefs.resetBoostCounter()
                }
            }
        } else {
            (findCachedView(ViewIds.btnOptimize) as Button).text = getString(R.string.optimized)
            (findCachedView(ViewIds.btnOptimize) as Button).isEnabled = false
        }
        (findCachedView(ViewIds.tvMainMemoryUsed) as TextView)
            .text = "${String.format("%.2f", getUsedMemory() / 1024f)}GB"
        (findCachedView(ViewIds.tvUsedMemory) as TextView)
            .text = "${getUsedMemory()} MB"
        (findCachedView(ViewIds.tvUnusedMemory) as TextView)
            .text = "/${getTotalMemory()}"
        // The percent text and the progress both come from one total string. Any exception while
        // parsing it, such as an empty string from getTotalMemory, falls back to 58.
        try {
            val total = getTotalMemory()
            (findCachedView(ViewIds.tvCpuUsage) as TextView)
                .text = String.format("%d%%", getUsedMemoryPercent(total))
            (findCachedView(ViewIds.cpbMemory) as ProgressBar)
                .progress = getUsedMemoryPercent(total)
        } catch (e: Exception) {
            (findCachedView(ViewIds.tvCpuUsage) as TextView)
                .text = "58%"
            (findCachedView(ViewIds.cpbMemory) as ProgressBar)
                .progress = 58
        }
        val cpuUsageText = (findCachedView(ViewIds.tvCpuUsage) as TextView).text
        // A computed 0% gets the same fallback as the error path.
        if (cpuUsageText == "0%") {
            (findCachedView(ViewIds.tvCpuUsage) as TextView)
                .text = "58%"
            (findCachedView(ViewIds.cpbMemory) as ProgressBar)
                .progress = 58
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (findCachedView(ViewIds.btnOptimize) as Button)
            .setOnClickListener {
                startActivity(Intent(requireActivity(), BoostProccessActivity::class.java))
            }
    }

    /**
     * On a miss it searches the fragment's root view and caches the result. Before the view exists
     * it returns null without caching, and a cached null counts as a miss and is looked up again.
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

    /**
     * Used MB is total minus available bytes, divided by 2^20: totalMem 4294967296 and availMem
     * 1073741824 give 3072. Any exception, including a detached fragment at activity!!, yields
     * 200.
     */
    private fun getUsedMemory(): Long {
        return try {
            val memInfo = ActivityManager.MemoryInfo()
            val actManager: ActivityManager = activity!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            actManager.getMemoryInfo(memInfo)
            val totalMemory = memInfo.totalMem
            val availableMemory = memInfo.availMem
            val usedMemory = totalMemory - availableMemory
            usedMemory / 1048576L
        } catch (e: Exception) {
            200L
        }
    }

    /**
     * Takes the last run of digits on the first line of /proc/meminfo and scales it to the largest
     * unit whose quotient exceeds 1: 5767168 kB / 1048576 = 5.5, which gives "5.5 GB". On an
     * exception it returns whatever totalMemory held by then, either empty or the raw digits.
     */
    private fun getTotalMemory(): String {
        val format = DecimalFormat("#.##")
        // /proc/meminfo reports values in kB
        val mb = (1 shl 10).toDouble()
        val gb = (1 shl 20).toDouble()
        val tb = (1 shl 30).toDouble()
        val finalval: Double
        val which: String
        var totalMemory: String? = ""
        try {
            val reader = RandomAccessFile("/proc/meminfo", "r")
            val load = reader.readLine()
            val pattern = Pattern.compile("(\\d+)")
            val m = pattern.matcher(load)
            var value: String? = ""
            while (m.find()) {
                value = m.group(1)
            }
            try {
                reader.close()
            } catch (e: Exception) {
            }
            totalMemory = value

            val totRam = java.lang.Double.parseDouble(totalMemory)

            // The comparisons are strict, so exactly 1048576 kB stays in MB as "1024 MB".
            if (totRam / tb > 1) {
                finalval = totRam / tb
                which = " TB"
            }
            else if (totRam / gb > 1) {
                finalval = totRam / gb
                which = " GB"
            } else if (totRam / mb > 1) {
                finalval = totRam / mb
                which = " MB"
            } else {
                finalval = totRam
                which = " KB"
            }
            totalMemory = format.format(finalval) + which

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        // A locale with a decimal comma yields "5,5"; replacing the comma gives "5.5", which
        // getUsedMemoryPercent can parse.
        return totalMemory!!.replace(",", ".")
    }

    /**
     * Drops the three-character unit suffix and treats the rest as GB, with the /1024 bringing it
     * to MB. For example, 3072 MB used against "5.5 GB" gives 3072 / 5.5 * 100 / 1024 ≈ 54.5,
     * rounded to 55.
     */
    private fun getUsedMemoryPercent(tot: String): Int {
        val used = getUsedMemory().toFloat()
        val total = tot.substring(0, tot.length - 3).toFloat()
        val percent = used / total * 100 / 1024
        return Math.round(percent)
    }
}
