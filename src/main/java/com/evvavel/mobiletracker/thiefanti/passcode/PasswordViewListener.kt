/*
 * Callbacks for passcode results, view visibility changes and alarm triggering.
 */
package com.evvavel.mobiletracker.thiefanti.passcode

interface PasswordViewListener {
    fun passwordCorrect(pinCode: String)
    fun passwordWrong()
    fun passwordViewShow()
    fun passwordViewHidden()
    fun onAlarm()
}
