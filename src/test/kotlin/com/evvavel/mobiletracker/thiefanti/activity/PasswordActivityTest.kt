/*
 * Checks PIN setup in PasswordActivity, which uses the confirming PIN pad, and the slide animation
 * of its pattern view.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.content.Intent
import android.view.View
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PASSCODE_TYPE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.enterPin
import com.evvavel.mobiletracker.thiefanti.idle
import com.evvavel.mobiletracker.thiefanti.passcode.PatternView
import com.evvavel.mobiletracker.thiefanti.pressKeys
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasswordActivityTest {
    @Test
    fun aMismatchIsRefusedAndTheSamePinTwiceIsSavedAndCloses() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, PasswordActivity::class.java).putExtra("PASSCODE_TYPE", PASSCODE_TYPE.PASS_CODE)
        val activity = Robolectric.buildActivity(PasswordActivity::class.java, intent).setup().get()
        val passcode = activity.findViewById<View>(R.id.xzwxiwahzxhi)

        enterPin(passcode, "1234")
        // 4321 differs from 1234, so the pair is refused: nothing is saved and the screen stays
        // open.
        enterPin(passcode, "4321")
        assertFalse(activity.isFinishing)
        assertEquals("", ContextSessionData(app).userPinCode)

        enterPin(passcode, "1234")
        // Traced through onKey: 1, 19, then Delete back to 1, then 12, 123, 1234. The second entry
        // matches the first, so the PIN is saved and the screen closes.
        pressKeys(passcode, "1", "9", "Delete", "2", "3", "4")
        assertTrue(activity.isFinishing)
        // A new ContextSessionData reads the stored preferences, so the PIN must have been written
        // out, not only held in memory.
        assertEquals("1234", ContextSessionData(app).userPinCode)
    }

    @Test
    fun thePatternViewSlidesUpWhenShownAndDownOutOfSightWhenHidden() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, PasswordActivity::class.java).putExtra("PASSCODE_TYPE", PASSCODE_TYPE.PATTERN)
        val pattern = Robolectric.buildActivity(PasswordActivity::class.java, intent).setup().get()
            .findViewById<PatternView>(R.id.aibkfpakspmn)

        pattern.showView()
        idle(500)
        // Shown means the view is back at its resting place with no vertical offset.
        assertEquals(0f, pattern.translationY)
        pattern.hideView()
        idle(500)
        // Height is checked first, so the equality below cannot pass with a zero-height view
        // sitting at offset zero.
        assertTrue(pattern.height > 0)
        assertEquals(pattern.height.toFloat(), pattern.translationY)
    }
}
