// Stand-in for com.github.florent37:viewanimator, which no registry serves: the listener type
// that ViewAnimator.onStop takes.
package com.github.florent37.viewanimator

class AnimationListener {
    fun interface Stop {
        fun onStop()
    }
}
