// Stand-in for the rate dialog of an ad/rate SDK that no registry serves: it never shows a
// dialog, so showRate() answers false and Back leaves the screen.
package com.startapp.build

import android.app.Activity

class RateDialog private constructor() {
    fun showRate(): Boolean = false

    companion object {
        fun build(activity: Activity) = RateDialog()
    }
}
