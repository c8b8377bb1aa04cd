/*
 * Gives Kotlin names to the layout view ids that the screens look up, and BoostProccessActivity
 * finds its animation views through them. Each name equals the R.id field of the same name, so
 * renaming an id in a layout means changing the matching line here too.
 */
package app.cleaner.core

import com.cleanapp.hhypokteam.R

/** The ids of the views that the screens look up, as the layouts give them. */
object ViewIds {
    /**
     * const works only because this module's R.id fields are compile-time constants.
     */
    const val btnOptimize = R.id.btnOptimize
    const val tvMainMemoryUsed = R.id.tvMainMemoryUsed
    const val tvUsedMemory = R.id.tvUsedMemory
    const val tvUnusedMemory = R.id.tvUnusedMemory
    const val tvCpuUsage = R.id.tvCpuUsage
    const val cpbMemory = R.id.cpbMemory
    const val tvStatus = R.id.tvStatus
    const val lavClearing = R.id.lavClearing
    const val lavCheck = R.id.lavCheck
    const val tvHead = R.id.tvHead
    const val tvProp = R.id.tvProp
    const val tvTerms = R.id.tvTerms
    const val llSubMonth = R.id.llSubMonth
    const val llSubYear = R.id.llSubYear
    const val tvOneMonth = R.id.tvOneMonth
    const val tvOneYear = R.id.tvOneYear
    const val tvMonthLong = R.id.tvMonthLong
    const val tvYearLong = R.id.tvYearLong
    const val tvMonthPrice = R.id.tvMonthPrice
    const val tvYearPrice = R.id.tvYearPrice
    const val btnPay = R.id.btnPay
}
