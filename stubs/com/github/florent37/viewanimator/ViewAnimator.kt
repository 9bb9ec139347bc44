// Stand-in for com.github.florent37:viewanimator, which no registry serves: a small builder over
// android.animation that plays the called animations of one view together.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator

class ViewAnimator private constructor(private val view: View) {
    private val animators = ArrayList<Animator>()
    private var duration = 300L
    private var interpolator: Interpolator? = null
    private var stopListener: AnimationListener.Stop? = null
    private var waitForHeight = false
    private var animatorSet: AnimatorSet? = null

    private fun property(property: android.util.Property<View, Float>, vararg values: Float): ViewAnimator {
        animators.add(ObjectAnimator.ofFloat(view, property, *values))
        return this
    }

    fun alpha(vararg values: Float) = property(View.ALPHA, *values)

    fun translationY(vararg values: Float) = property(View.TRANSLATION_Y, *values)

    fun shake() = property(View.TRANSLATION_X, 0f, 25f, -25f, 25f, -25f, 15f, -15f, 6f, -6f, 0f)

    fun duration(duration: Long): ViewAnimator {
        this.duration = duration
        return this
    }

    fun interpolator(interpolator: Interpolator): ViewAnimator {
        this.interpolator = interpolator
        return this
    }

    fun onStop(listener: AnimationListener.Stop): ViewAnimator {
        stopListener = listener
        return this
    }

    /** Starts only once the view has been laid out with a height. */
    fun waitForHeight(): ViewAnimator {
        waitForHeight = true
        return this
    }

    fun start(): ViewAnimator {
        val set = AnimatorSet()
        set.playTogether(animators)
        set.duration = duration
        interpolator?.let { set.interpolator = it }
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                stopListener?.onStop()
            }
        })
        animatorSet = set
        if (waitForHeight && view.height == 0) {
            view.post { if (animatorSet === set) set.start() }
        } else {
            set.start()
        }
        return this
    }

    fun cancel() {
        animatorSet?.cancel()
        animatorSet = null
    }

    companion object {
        fun animate(view: View) = ViewAnimator(view)
    }
}
