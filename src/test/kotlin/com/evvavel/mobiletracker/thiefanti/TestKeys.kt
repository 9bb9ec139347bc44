/*
 * Test helpers that drive the PIN pad by tapping its real buttons and then run queued main-thread
 * work, so each test sees the result of an entry.
 */
package com.evvavel.mobiletracker.thiefanti

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Presses the keys of a PasscodeView's pad by their labels ("0".."9", "Delete"). */
fun pressKeys(passcodeView: View, vararg keys: String) {
    val keypad = passcodeView.findViewById<ViewGroup>(R.id.okyjcqbwsg)
    for (key in keys) {
        (0 until keypad.childCount).map { keypad.getChildAt(it) as Button }.first { it.text == key }.performClick()
    }
    idle()
}

fun enterPin(passcodeView: View, pin: String) = pressKeys(passcodeView, *pin.map { it.toString() }.toTypedArray())

/** Runs the main looper through the given time in 50 ms steps, so that chained delays keep their pace. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    // idle(500) runs ten 50 ms steps; a remainder under 50 ms is dropped.
    repeat((millis / 50).toInt()) { looper.idleFor(Duration.ofMillis(50)) }
}
