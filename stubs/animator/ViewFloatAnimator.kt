// A stand-in of a zoom-image engine's frame animator, for app/animation (the zoom jobs): runs a
// float from `from` to `to` over `duration` ms on a view's frames. The starter sets running and
// startTime (System.currentTimeMillis) and posts frameRunnable on the view.
package animator

import android.view.View
import android.view.animation.BaseInterpolator

class ViewFloatAnimator(
    private val view: View,
    private val from: Float,
    private val to: Float,
    private val duration: Long,
    private val interpolator: BaseInterpolator,
    private val update: (Float) -> Unit,
    private val end: () -> Unit,
) {
    var running = false
    var startTime = 0L

    val frameRunnable: Runnable = Runnable { frame() }

    private fun frame() {
        if (!running) return
        val elapsed = System.currentTimeMillis() - startTime
        val fraction = if (duration <= 0L) 1f else (elapsed.toFloat() / duration).coerceIn(0f, 1f)
        update(from + (to - from) * interpolator.getInterpolation(fraction))
        if (fraction >= 1f) {
            running = false
            end()
        } else {
            view.postDelayed(frameRunnable, FRAME_MILLIS)
        }
    }

    /** Stops a running animation where it is and reports its end. */
    fun stop() {
        if (!running) return
        running = false
        view.removeCallbacks(frameRunnable)
        end()
    }

    private companion object {
        const val FRAME_MILLIS = 16L
    }
}
