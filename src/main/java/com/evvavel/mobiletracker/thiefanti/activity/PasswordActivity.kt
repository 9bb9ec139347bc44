/*
 * Lets the user set a passcode. onCreate reads the passcode type from the launching intent and
 * shows either the digit pad or the pattern view, then registers itself as the digit pad's
 * listener. When that view reports a correct entry, passwordCorrect stores the code in the shared
 * session data, saves it to preferences and closes the screen.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PASSCODE_TYPE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.base.TransitionAnimationActivity
import com.evvavel.mobiletracker.thiefanti.passcode.PasscodeView
import com.evvavel.mobiletracker.thiefanti.passcode.PasswordViewListener
import com.evvavel.mobiletracker.thiefanti.passcode.PatternView
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class PasswordActivity: TransitionAnimationActivity(), PasswordViewListener {

    /**
     * Read once, on first access in onCreate; if the extra is missing or of another type, the cast
     * throws there.
     */
    val passcodeType by lazy { intent.getSerializableExtra("PASSCODE_TYPE") as PASSCODE_TYPE }

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.oaystumygtrlqp)

        // Any other type leaves both views at their layout-defined visibility.
        when (passcodeType) {
            PASSCODE_TYPE.PATTERN -> {
                findViewById<PasscodeView>(R.id.xzwxiwahzxhi).visibility = View.GONE
                findViewById<PatternView>(R.id.aibkfpakspmn).visibility = View.VISIBLE
            }
            PASSCODE_TYPE.PASS_CODE -> {
                findViewById<PasscodeView>(R.id.xzwxiwahzxhi).visibility = View.VISIBLE
                findViewById<PatternView>(R.id.aibkfpakspmn).visibility = View.GONE
            }
            else -> {
            }
        }
        // Confirmation mode and the listener are set on the digit pad whichever view is visible.
        findViewById<PasscodeView>(R.id.xzwxiwahzxhi).setWithConfirmation(true)
        findViewById<PasscodeView>(R.id.xzwxiwahzxhi).setPasswordViewListener(this)
    }

    override fun onAlarm() {

    }

    override fun passwordCorrect(pinCode: String) {
        // The code goes into the shared singleton first, so overwritePrefData writes the new value
        // before the screen finishes.
        ContextSessionData.instance.userPinCode = pinCode
        ContextSessionData.instance.overwritePrefData()
        finish()
    }

    override fun passwordWrong() {

    }

    override fun passwordViewShow() {

    }

    override fun passwordViewHidden() {

    }
}
