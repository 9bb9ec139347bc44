/*
 * Protection modes with fixed integer ids, used to save and restore the mode.
 */
package com.evvavel.mobiletracker.thiefanti

enum class PROTECTED_MODE(var id: Int) {
    NONE(0),
    CHARGING(1),
    PROXIMITY(2),
    MOTION(3),
    HEADSET(4);

    companion object {
        fun parseFromID(id: Int) = when(id) {
            0 -> NONE
            1 -> CHARGING
            2 -> PROXIMITY
            3 -> MOTION
            else -> {
                HEADSET
            }
        }
    }
}
