/*
 * Runs the boost. Opening the screen records the boost as done, and then the clearing animation
 * plays. The activity is handed to BoostRepeatListener, which can reach the public animationCount
 * and isNavigating. The tests expect the status text after one repeat, the check animation after
 * four, and a single return to MainActivity.
 */
package com.cleanapp.hhypokteam.presentation.boost

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.boost.BoostRepeatListener
import app.cleaner.core.ViewIds
import app.cleaner.core.data.BillingPrefs
import com.airbnb.lottie.LottieAnimationView
import com.cleanapp.hhypokteam.R
import java.util.HashMap

class BoostProccessActivity : AppCompatActivity(R.layout.activity_boost) {
    private var viewCache: HashMap<Int, View?>? = null

    /** Set once the screen starts leaving for MainActivity. */
    var isNavigating = false

    /** How many times the clearing animation has repeated. */
    var animationCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Opening this screen is the boost: BoostFragment shows it as optimized from now on.
        BillingPrefs.prefs.getPreferences().edit().putBoolean("BOOST_STATUS_TAG", true).apply()
        (findCachedView(ViewIds.lavClearing) as LottieAnimationView).addAnimatorListener(BoostRepeatListener(this))
        (findCachedView(ViewIds.lavClearing) as LottieAnimationView).playAnimation()
    }

    /**
     * Looks a view up once and keeps it. A missing view is stored as null and is looked up again
     * on the next call.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null)
            viewCache = HashMap()
        var view = viewCache?.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache?.put(id, view)
        }
        return view
    }
}
