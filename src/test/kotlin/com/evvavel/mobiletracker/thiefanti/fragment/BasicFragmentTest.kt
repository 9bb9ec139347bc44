/*
 * Checks the mode list on the basic tab. It must show four rows in a fixed order, and only the
 * last row hides a view the other rows show. A tap must ask for a PIN first while none is saved,
 * and otherwise open AntiThiefActivity armed with the tapped mode.
 */
package com.evvavel.mobiletracker.thiefanti.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PASSCODE_TYPE
import com.evvavel.mobiletracker.thiefanti.PROTECTED_MODE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.AntiThiefActivity
import com.evvavel.mobiletracker.thiefanti.activity.MainActivity
import com.evvavel.mobiletracker.thiefanti.activity.PasswordActivity
import com.evvavel.mobiletracker.thiefanti.idle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BasicFragmentTest {
    @Test
    fun rowTapOpensPasswordUntilAPinIsSavedThenAntiThiefWithThatMode() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the RecyclerView lay out its rows before they are read.
        idle(100)
        val list = activity.findViewById<RecyclerView>(R.id.fpjgjbxfywtkp)
        // Only attached children are read, so all four rows must be laid out on screen.
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Motion", "Power", "Pocket", "Headset"), rows.map { it.findViewById<TextView>(R.id.bkdkjrltuf).text.toString() })
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE), rows.map { it.findViewById<View>(R.id.udlrgeenhzaug).visibility })

        rows[2].performClick()
        val setPin = shadowOf(activity).nextStartedActivity
        assertEquals(PasswordActivity::class.java.name, setPin.component!!.className)
        // The password screen opens in PIN-code mode, the confirming pad that saves a new PIN.
        assertEquals(PASSCODE_TYPE.PASS_CODE, setPin.getSerializableExtra("PASSCODE_TYPE"))

        // The second tap reads the in-memory singleton, so no save is needed first.
        ContextSessionData.instance.userPinCode = "1234"
        rows[2].performClick()
        val arm = shadowOf(activity).nextStartedActivity
        assertEquals(AntiThiefActivity::class.java.name, arm.component!!.className)
        // Row 2, labelled Pocket, maps to PROXIMITY, the mode that MainService serves with
        // PocketSensorDetector.
        assertEquals(PROTECTED_MODE.PROXIMITY, (arm.getSerializableExtra("motionOption") as BasicFragment.MotionOption).type)
    }
}
