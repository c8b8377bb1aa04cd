/*
 * Helpers shared by the Robolectric tests: start an activity and settle its looper, drive the main
 * looper by time, read view text, and make a window visible.
 */
package com.cleanapp.hhypokteam

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Advances the main looper's clock by ms and runs whatever falls due, 100 ms by default.
 */
fun idle(ms: Long = 100) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

/** Runs the main looper 16 ms at a time until [done], failing after [maxMs]. */
fun idleUntil(maxMs: Long = 10_000, done: () -> Boolean) {
    var waited = 0L
    while (!done()) {
        // Fails once more than maxMs has passed; with 10_000 that is after 626 steps, or 10_016
        // ms.
        if (waited > maxMs) fail("condition not met after $maxMs ms")
        idle(16)
        waited += 16
    }
}

fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

fun <T : Activity> start(type: Class<T>): T = Robolectric.buildActivity(type).setup().get().also { idle() }

/** Robolectric never shows an activity's window; Lottie plays only once it is visible. */
fun showWindow(activity: Activity) {
    val decor = activity.window.decorView
    // These view-root methods are hidden, so they are reached by reflection.
    val viewRoot = decor.javaClass.getMethod("getViewRootImpl").invoke(decor)
    viewRoot.javaClass.getMethod("dispatchAppVisibility", Boolean::class.javaPrimitiveType).invoke(viewRoot, true)
    idleUntil { decor.windowVisibility == View.VISIBLE }
}
