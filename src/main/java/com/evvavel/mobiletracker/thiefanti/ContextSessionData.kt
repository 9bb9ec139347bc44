/*
 * Holds the app's settings in memory, loaded once from a private preferences file when the object
 * is built and written back together by overwritePrefData. Callers change the fields directly,
 * then call overwritePrefData to save them; until then, the stored values are out of date. One
 * shared copy is reached through the companion's instance after init.
 */
package com.evvavel.mobiletracker.thiefanti

import android.content.Context
import android.content.SharedPreferences

class ContextSessionData(context: Context) {
    val preference: SharedPreferences by lazy {
        context.getSharedPreferences("gbm.anti.theft.alarm", Context.MODE_PRIVATE)
    }

    var currentProtectedMode: PROTECTED_MODE
    var currentPassCodeType: PASSCODE_TYPE
    var userPinCode = ""
    var alarmDelayIndex = 1;

    var alarmToneIndex: Int
    var vibrationEnable: Boolean
    var policeLightsEnable: Boolean
    var lock_unlock_volumeProgress: Int


    /**
     * Each missing key falls back to a default; alarmDelayIndex falls back to its own starting
     * value, 1.
     */
    init {
        currentProtectedMode = PROTECTED_MODE.parseFromID(preference.getInt("currentProtectedMode", PROTECTED_MODE.NONE.id))
        currentPassCodeType = PASSCODE_TYPE.parseFromID(preference.getInt("currentPassCodeType", PASSCODE_TYPE.PASS_CODE.id))
        userPinCode = preference.getString("userPinCode", "")
        alarmDelayIndex = preference.getInt("alarmDelayIndex", alarmDelayIndex)
        alarmToneIndex = preference.getInt("alarmToneIndex", 0)
        vibrationEnable = preference.getBoolean("vibrationEnable", true)
        policeLightsEnable = preference.getBoolean("policeLightsEnable", true)
        lock_unlock_volumeProgress = preference.getInt("lock_unlock_volumeProgress", 100)
    }

    /**
     * Writes every field in one edit; apply saves asynchronously, so the write may not be finished
     * when this returns.
     */
    fun overwritePrefData() {
        preference.edit().run {
            putInt("currentProtectedMode", currentProtectedMode.id)
            putInt("currentPassCodeType", currentPassCodeType.id)
            putString("userPinCode", userPinCode)
            putInt("alarmDelayIndex", alarmDelayIndex)
            putInt("alarmToneIndex", alarmToneIndex)
            putBoolean("vibrationEnable", vibrationEnable)
            putInt("lock_unlock_volumeProgress", lock_unlock_volumeProgress)
            putBoolean("policeLightsEnable", policeLightsEnable)
            apply()
        }
    }

    companion object {
        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        lateinit var instance: ContextSessionData

        fun init(context: Context) {
            instance = ContextSessionData(context)
        }
    }
}
