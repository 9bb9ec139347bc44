// Stand-in for the wallpaper ad of an ad SDK that no registry serves: Init shows nothing.
package com.startapp.build

import android.app.Activity

object Wallpaper {
    fun Init(activity: Activity) {
    }
}
