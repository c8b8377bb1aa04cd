/*
 * Hosts one fragment at a time in container and switches between the boost and premium screens
 * with two buttons.
 */
package com.cleanapp.hhypokteam

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.boost.BoostFragment
import app.premium.PremiumFragment

class MainActivity : AppCompatActivity(R.layout.activity_main) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On recreation the fragment manager restores the fragment that was shown, so only a fresh
        // start adds BoostFragment.
        if (savedInstanceState == null)
            show(BoostFragment())
        findViewById<Button>(R.id.btnBoost).setOnClickListener { show(BoostFragment()) }
        findViewById<Button>(R.id.btnPremium).setOnClickListener { show(PremiumFragment.newInstance("main")) }
    }

    private fun show(fragment: Fragment) {
        // replace adds no back stack entry, and commit runs later, which is why the tests idle
        // after clicks.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
