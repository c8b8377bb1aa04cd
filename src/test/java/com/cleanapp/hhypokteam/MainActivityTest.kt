package com.cleanapp.hhypokteam

import android.view.View
import app.boost.BoostFragment
import app.premium.PremiumFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun opensOnBoostAndSwitchesToPremiumWithoutHeader() {
        val activity = start(MainActivity::class.java)
        val fragments = activity.supportFragmentManager
        assertTrue(fragments.findFragmentById(R.id.container) is BoostFragment)

        activity.findViewById<View>(R.id.btnPremium).performClick()
        idle()
        assertTrue(fragments.findFragmentById(R.id.container) is PremiumFragment)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tvHead).visibility)

        activity.findViewById<View>(R.id.btnBoost).performClick()
        idle()
        assertTrue(fragments.findFragmentById(R.id.container) is BoostFragment)
    }
}
