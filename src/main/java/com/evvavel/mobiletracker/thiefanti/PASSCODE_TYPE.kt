/*
 * Maps stored integer ids to passcode kinds; any unknown id falls back to PASS_CODE.
 */
package com.evvavel.mobiletracker.thiefanti

enum class PASSCODE_TYPE(var id: Int) {
    PASS_CODE(0),
    PATTERN(1);

    companion object {
        fun parseFromID(id: Int) = when (id) {
            0 -> PASS_CODE
            1 -> PATTERN
            else -> {
                PASS_CODE
            }
        }
    }
}
