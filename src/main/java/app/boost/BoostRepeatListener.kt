/*
 * Counts repeats of the boost screen's clearing animation in the activity's animationCount. The
 * first repeat changes the status text. The fourth stops and hides the clearing animation and the
 * status. It then shows the check animation and plays it with a BoostEndListener attached, which
 * leaves the screen when that animation ends.
 */
package app.boost

import android.animation.Animator
import android.view.View
import android.widget.TextView
import app.cleaner.core.ViewIds
import com.airbnb.lottie.LottieAnimationView
import com.cleanapp.hhypokteam.R
import com.cleanapp.hhypokteam.presentation.boost.BoostProccessActivity

class BoostRepeatListener(private val activity: BoostProccessActivity) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {}
    override fun onAnimationEnd(animator: Animator) {}
    override fun onAnimationCancel(animator: Animator) {}
    override fun onAnimationRepeat(animator: Animator) {
        // The counter is incremented before the when, so the first repeat sees 1; any other count
        // changes nothing.
        activity.animationCount++
        when(activity.animationCount) {
            1 -> {
                (activity.findCachedView(ViewIds.tvStatus) as TextView).text = activity.getString(R.string.optimiing)
            }
            // Removing all listeners detaches this one, so no further repeats are counted.
            4 -> {
                (activity.findCachedView(ViewIds.lavClearing) as LottieAnimationView).pauseAnimation()
                (activity.findCachedView(ViewIds.lavClearing) as LottieAnimationView).removeAllAnimatorListeners()
                (activity.findCachedView(ViewIds.lavClearing) as LottieAnimationView).visibility = View.GONE
                (activity.findCachedView(ViewIds.tvStatus) as TextView).visibility = View.GONE
                (activity.findCachedView(ViewIds.lavCheck) as LottieAnimationView).visibility = View.VISIBLE
                (activity.findCachedView(ViewIds.lavCheck) as LottieAnimationView).addAnimatorListener(
                    BoostEndListener(activity)
                )
                (activity.findCachedView(ViewIds.lavCheck) as LottieAnimationView).playAnimation()
            }
        }
    }
}
