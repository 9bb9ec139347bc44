/*
 * On app start, sets the default text font, loads the saved session settings, and clears the saved
 * protection mode when no service is running.
 */
package com.evvavel.mobiletracker.thiefanti

import android.app.Application
import android.content.Context
import com.evvavel.mobiletracker.thiefanti.utils.Ultility
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

class AntiThiefApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        CalligraphyConfig.initDefault(
            CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/SF-Pro-Text-Regular.otf")
                .setFontAttrId(R.attr.fontPath)
                .build())
        ContextSessionData.init(this)

        // This must come after init, which sets the lateinit instance; the reset mode is then
        // written back to preferences.
        if (!Ultility.isMyServiceRunning(this)) {
            ContextSessionData.instance.currentProtectedMode = PROTECTED_MODE.NONE
            ContextSessionData.instance.overwritePrefData()
        }
    }
}
