/*
 * Runs when the boost screen's closing animation finishes: it sends the user to MainActivity and
 * clears the task with finishAffinity. The ad path and the no-ad path both go through one
 * AdCloseListener, so both share the same guarded exit.
 */
package app.boost

import android.animation.Animator
import android.content.Intent
import app.cleaner.core.data.BillingPrefs
import app.cleaner.core.data.ads.AdCloseListener
import app.cleaner.core.data.ads.AdManager
import com.cleanapp.hhypokteam.MainActivity
import com.cleanapp.hhypokteam.presentation.boost.BoostProccessActivity

class BoostEndListener(private val activity: BoostProccessActivity) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {
        // Leaving the screen happens when the ad closes; with ads disabled it happens at once.
        val closeListener = object : AdCloseListener {
            override fun onAdClosed() {
                // isNavigating is set before the activity starts, so any later onAdClosed call on
                // the same activity does nothing.
                if (activity.isNavigating.not()) {
                    activity.isNavigating = true
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finishAffinity()
                }
            }
        }
        if (BillingPrefs.prefs.adsEnabled())
            AdManager.instance.show(closeListener)
        else
            closeListener.onAdClosed()
    }

    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {}
}
