/*
 * A FrameLayout that inflates its layout into itself and slides up into view or down out of view.
 * Inflating with attachToRoot true returns the parent, so mRootView is this PatternView, and the
 * animations move the whole view. currentAnimator holds the running slide. Each new show or hide
 * cancels it first, so two slides never run at once. onStop clears the field when a slide ends.
 */
package com.evvavel.mobiletracker.thiefanti.passcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.evvavel.mobiletracker.thiefanti.R
import com.github.florent37.viewanimator.ViewAnimator

class PatternView : FrameLayout {
    var mRootView: View
    var currentAnimator: ViewAnimator? = null

    constructor(context: Context?) : super(context) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.ydqnglswpjtd, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.ydqnglswpjtd, this, true)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.ydqnglswpjtd, this, true)
    }

    fun reset() {

        // Jumps without animation to a y equal to its own height, e.g. a 400-pixel-tall view ends
        // at y 400, below its start.
        mRootView.y = mRootView.height.toFloat()
    }

    fun showView() {
        // Posted so the height is read after layout; before layout it can be zero and the slide
        // would start at 0.
        post {
            if (currentAnimator != null)
                currentAnimator?.cancel()


            currentAnimator = ViewAnimator.animate(mRootView)
                .waitForHeight().translationY(mRootView.height.toFloat(), 0f)
                .interpolator(DecelerateInterpolator()).duration(300).onStop { currentAnimator = null }.start()
        }

    }


    fun hideView() {
        if (currentAnimator != null)
            currentAnimator?.cancel()

        // Starts from the current y, so hiding midway through a show begins where the cancelled
        // slide stopped.
        currentAnimator =
            ViewAnimator.animate(mRootView).waitForHeight().translationY(mRootView.y, mRootView.height.toFloat())
                .interpolator(DecelerateInterpolator()).duration(300).onStop { currentAnimator = null }.start()
    }
}
