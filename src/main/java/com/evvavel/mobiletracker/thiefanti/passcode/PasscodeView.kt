/*
 * A keypad view that collects digits into enteredPin, shows one dot per digit, and hands the PIN
 * to checkPin once four digits are in. checkPin then reports to a PasswordViewListener. Without
 * confirmation the PIN is compared with the saved userPinCode. With confirmation the first four
 * digits are held in firstPin and the next four must match them. All three constructors inflate
 * the same layout and bind the keys, so the caller sets the listener and the mode after
 * construction; attaching and detaching the view also notify the listener.
 */
package com.evvavel.mobiletracker.thiefanti.passcode

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.R

/**
 * A 4-digit PIN pad. With confirmation the PIN must be typed twice alike (setting a new PIN);
 * without it the PIN is checked against the saved ContextSessionData.instance.userPinCode.
 */
class PasscodeView : FrameLayout {
    /**
     * The entry is checked as soon as this many digits are typed; the pad has no submit key.
     */
    val PIN_LENGTH = 4

    var mRootView: View
    private var passwordViewListener: PasswordViewListener? = null
    private var withConfirmation = false
    private var enteredPin = ""
    /**
     * Non-null only between the first and second entry in confirmation mode.
     */
    private var firstPin: String? = null

    constructor(context: Context?) : super(context) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dpiqqukruey, this, true)
        bindKeys()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dpiqqukruey, this, true)
        bindKeys()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dpiqqukruey, this, true)
        bindKeys()
    }

    fun setPasswordViewListener(listener: PasswordViewListener) {
        passwordViewListener = listener
    }

    fun setWithConfirmation(withConfirmation: Boolean) {
        this.withConfirmation = withConfirmation
    }

    /**
     * Every key of the pad is a Button whose text is its digit; the one key that is not a digit
     * deletes the last one entered.
     */
    private fun bindKeys() {
        val keypad = findViewById<ViewGroup>(R.id.okyjcqbwsg)
        for (i in 0 until keypad.childCount) {
            keypad.getChildAt(i).setOnClickListener { key -> onKey((key as Button).text.toString()) }
        }
    }

    /**
     * Typing 1, 9, Delete, 2, 3, 4 gives "1", "19", "1", "12", "123", then "1234", which is
     * checked. Delete on an empty entry leaves it empty.
     */
    private fun onKey(key: String) {
        if (key.length == 1 && key[0].isDigit()) {
            enteredPin += key
        } else {
            enteredPin = enteredPin.dropLast(1)
        }
        if (enteredPin.length == PIN_LENGTH) {
            val pin = enteredPin
            // The entry is cleared before the check, so a listener reacting at once and the dot
            // row updated below both see an empty pad.
            enteredPin = ""
            checkPin(pin)
        }
        // This also runs after a full entry, so the dots drop back to none at once.
        findViewById<TextView>(R.id.uqszynzps).text = "\u25CF".repeat(enteredPin.length)
    }

    private fun checkPin(pin: String) {
        val prompt = findViewById<TextView>(R.id.cricrjbhwr)
        if (!withConfirmation) {
            if (pin == ContextSessionData.instance.userPinCode) passwordViewListener?.passwordCorrect(pin)
            else passwordViewListener?.passwordWrong()
        } else if (firstPin == null) {
            firstPin = pin
            prompt.text = "Confirm your PIN"
        } else {
            // firstPin is reset whatever the result, so a mismatch starts the two-step entry over.
            val confirmed = firstPin == pin
            firstPin = null
            prompt.text = "Enter your PIN"
            if (confirmed) passwordViewListener?.passwordCorrect(pin) else passwordViewListener?.passwordWrong()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        passwordViewListener?.passwordViewShow()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        passwordViewListener?.passwordViewHidden()
    }
}
