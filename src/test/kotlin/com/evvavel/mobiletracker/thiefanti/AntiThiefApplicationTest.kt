/*
 * Checks that application start-up sets the default font path and resets a saved protection mode
 * to NONE, but only when MainService is not listed as running.
 */
package com.evvavel.mobiletracker.thiefanti

import android.app.ActivityManager
import android.content.ComponentName
import com.evvavel.mobiletracker.thiefanti.service.MainService
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uk.co.chrisjenx.calligraphy.CalligraphyConfig

@RunWith(RobolectricTestRunner::class)
class AntiThiefApplicationTest {
    @Test
    fun startSetsFontAndSessionAndResetsSavedModeOnlyWithoutService() {
        val app = RuntimeEnvironment.getApplication() as AntiThiefApplication
        assertEquals("fonts/SF-Pro-Text-Regular.otf", CalligraphyConfig.get().fontPath)

        ContextSessionData.instance.currentProtectedMode = PROTECTED_MODE.MOTION
        ContextSessionData.instance.overwritePrefData()
        app.onCreate()
        // A new ContextSessionData reads the stored preferences, so this proves the reset was
        // written out and not just set in memory.
        assertEquals(PROTECTED_MODE.NONE, ContextSessionData(app).currentProtectedMode)

        ContextSessionData.instance.currentProtectedMode = PROTECTED_MODE.MOTION
        ContextSessionData.instance.overwritePrefData()
        val running = ActivityManager.RunningServiceInfo()
        running.service = ComponentName(app, MainService::class.java)
        // Robolectric's ActivityManager shadow now reports MainService as running, so the second
        // start must keep MOTION.
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        app.onCreate()
        assertEquals(PROTECTED_MODE.MOTION, ContextSessionData.instance.currentProtectedMode)
    }
}
