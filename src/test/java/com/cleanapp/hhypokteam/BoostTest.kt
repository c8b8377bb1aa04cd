/*
 * Robolectric tests of the boost flow: the memory figures on the main screen, the Optimize button
 * before and after a boost, the launch countdown that opens the boost screen by itself, and the
 * boost screen's animation run and its return to MainActivity. Each test gets a fresh app, so
 * CleanerApp.onCreate has already counted down once.
 */
package com.cleanapp.hhypokteam

import android.app.Activity
import android.app.ActivityManager
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import app.cleaner.core.data.BillingPrefs
import com.airbnb.lottie.LottieTask
import com.cleanapp.hhypokteam.presentation.boost.BoostProccessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.util.concurrent.Executor

@RunWith(RobolectricTestRunner::class)
class BoostTest {
    @Before
    fun setUp() {
        // Paused, so frames come only as the tests advance the looper clock with idle and
        // idleUntil, which steps Lottie along.
        ShadowChoreographer.setPaused(true)
        // Lottie then loads compositions on the calling thread, so the animation is ready without
        // waiting.
        LottieTask.EXECUTOR = Executor { it.run() }
    }

    /**
     * Takes the next started activity off the shadow's queue, so a second call sees the one after
     * it.
     */
    private fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className

    @Test
    fun showsUsedMemoryFromTheSystem() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // 8 GiB total and 5 GiB free leave 3 GiB used, shown as 3.00GB and as 3072 MB (3 x 1024).
        val memory = ActivityManager.MemoryInfo().apply { totalMem = 8L shl 30; availMem = 5L shl 30 }
        // Set before setup() so the values are in place when the screen is created.
        shadowOf(controller.get().getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        val activity = controller.setup().get()
        idle()
        assertEquals("3.00GB", text(activity, R.id.tvMainMemoryUsed))
        assertEquals("3072 MB", text(activity, R.id.tvUsedMemory))
        assertTrue(text(activity, R.id.tvUnusedMemory).matches(Regex("/[\\d.]+ GB")))
        val progress = activity.findViewById<ProgressBar>(R.id.cpbMemory).progress
        assertEquals("$progress%", text(activity, R.id.tvCpuUsage))
    }

    @Test
    fun optimizeOpensBoostUntilABoostIsRecorded() {
        val activity = start(MainActivity::class.java)
        val button = activity.findViewById<Button>(R.id.btnOptimize)
        assertEquals("Optimize", button.text.toString())
        assertTrue(button.isEnabled)
        button.performClick()
        assertEquals(BoostProccessActivity::class.java.name, nextStarted(activity))

        // Only onCreate matters here: it stores the boost status that the new MainActivity reads.
        start(BoostProccessActivity::class.java)
        val again = start(MainActivity::class.java).findViewById<Button>(R.id.btnOptimize)
        assertEquals("Optimized", again.text.toString())
        assertFalse(again.isEnabled)
    }

    @Test
    fun launchCounterOpensBoostAtZeroAndResets() {
        // One app start has counted down from the default 3.
        assertEquals(2, BillingPrefs.prefs.boostCounter())
        assertNull(nextStarted(start(MainActivity::class.java)))

        // At 0, the next MainActivity start opens the boost and puts the counter back to 3.
        BillingPrefs.prefs.getPreferences().edit().putInt("BOOST_COUNTER_TAG", 0).apply()
        assertEquals(BoostProccessActivity::class.java.name, nextStarted(start(MainActivity::class.java)))
        assertEquals(3, BillingPrefs.prefs.boostCounter())
    }

    private fun startBoost() = start(BoostProccessActivity::class.java).also { showWindow(it) }

    @Test
    fun boostRunShowsStatusThenCheck() {
        val activity = startBoost()
        idleUntil { activity.animationCount == 1 }
        assertEquals(activity.getString(R.string.optimiing), text(activity, R.id.tvStatus))
        // After four repeats the clearing animation gives way to the check.
        idleUntil { activity.animationCount == 4 }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.lavClearing).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.lavCheck).visibility)
    }

    private fun assertBoostEndOpensMainOnce() {
        val activity = startBoost()
        // Waits for the run to end. The second nextStarted must be null, so MainActivity is
        // started exactly once.
        idleUntil { activity.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted(activity))
        assertNull(nextStarted(activity))
    }

    @Test
    fun boostEndWithAdsOpensMainOnce() = assertBoostEndOpensMainOnce()

    @Test
    fun boostEndWithoutAdsOpensMainOnce() {
        // Premium turns ads off, so this covers the path with no ad.
        BillingPrefs.prefs.setPremium(true)
        assertBoostEndOpensMainOnce()
    }
}
