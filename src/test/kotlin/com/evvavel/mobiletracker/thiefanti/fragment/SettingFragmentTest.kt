/*
 * Changes every control on the settings tab, then reads the stored preferences back through a new
 * ContextSessionData. This proves each change was persisted and not only held in memory.
 */
package com.evvavel.mobiletracker.thiefanti.fragment

import android.view.View
import android.widget.SeekBar
import android.widget.Spinner
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.MainActivity
import com.evvavel.mobiletracker.thiefanti.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingFragmentTest {
    @Test
    fun eachSettingChangeIsSavedAndReadBack() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.roottfoymb).performClick()
        idle(500)
        activity.findViewById<Spinner>(R.id.hrhuhfkcnppdv).setSelection(3)
        activity.findViewById<Spinner>(R.id.vwcevliwbicp).setSelection(2)
        // Each click toggles a switch once; the checks below expect both to end up off, so both
        // start on.
        activity.findViewById<View>(R.id.obynebzntuq).performClick()
        activity.findViewById<View>(R.id.ifojlgjctob).performClick()
        activity.findViewById<SeekBar>(R.id.wjevqonlxrdfmt).progress = 40
        // Spinner selections reach their listeners through posted callbacks, so the looper must
        // run before reading back.
        idle(500)

        val saved = ContextSessionData(RuntimeEnvironment.getApplication())
        assertEquals(3, saved.alarmDelayIndex)
        assertEquals(2, saved.alarmToneIndex)
        assertFalse(saved.vibrationEnable)
        assertFalse(saved.policeLightsEnable)
        assertEquals(40, saved.lock_unlock_volumeProgress)
    }
}
