/*
 * Prints every visible TextView of MainActivity's first screen, buttons included, as a text view
 * of the app.
 */
package com.cleanapp.hhypokteam

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's start in its host: `mvn test -Dtest=StartApp` opens MainActivity and prints its first screen. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() = print(start(MainActivity::class.java).window.decorView)

    private fun print(view: View) {
        // A hidden view's whole subtree is skipped, children included.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
