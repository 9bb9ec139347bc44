/*
 * Feeds hand-built sensor events to the two detectors and records what they report, pinning down
 * the pocket and walking rules.
 */
package com.evvavel.mobiletracker.thiefanti.sensor

import android.hardware.Sensor
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class SensorDetectorRulesTest {
    /**
     * Each event comes from a fresh sensor whose maximum range is 5, the value the pocket detector
     * treats as far.
     */
    private fun event(type: Int, vararg values: Float) =
        SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type).also { shadowOf(it).setMaximumRange(5f) })
            .setValues(values).build()

    @Test
    fun pocketStateNeedsNearAndDarkToEnterAndFarAndBrightToLeave() {
        val states = ArrayList<Boolean>()
        val detector = PocketSensorDetector(object : PocketSensorDetector.OnPocketMotionListener {
            override fun onPocketSensorDataReceived(isInPocket: Boolean) {
                states.add(isInPocket)
            }
        })
        // no light reading yet: proximity alone decides; near is any distance below the maximum range
        detector.onSensorChanged(event(Sensor.TYPE_PROXIMITY, 3f))
        detector.onSensorChanged(event(Sensor.TYPE_PROXIMITY, 5f))
        // with light: near but bright, then near and dark, then far but dark, then far and bright
        detector.onSensorChanged(event(Sensor.TYPE_PROXIMITY, 0f))
        detector.onSensorChanged(event(Sensor.TYPE_LIGHT, 50f))
        detector.onSensorChanged(event(Sensor.TYPE_LIGHT, 10f))
        detector.onSensorChanged(event(Sensor.TYPE_PROXIMITY, 5f))
        detector.onSensorChanged(event(Sensor.TYPE_LIGHT, 11f))
        // Seven events give seven reports. Near 3 enters and far 5 leaves. Near 0 enters again,
        // and bright 50 and dark 10 keep it in. Far 5 with light 10 still keeps it in. Light 11
        // while far finally leaves, so 10 counts as dark and 11 does not.
        assertEquals(listOf(true, false, true, true, true, true, false), states)
    }

    @Test
    fun walkingIsReportedOncePerWindowOnlyAboveTheThreshold() {
        val reports = ArrayList<String>()
        val detector = WalkingSensorDetector(object : WalkingSensorDetector.OnWalkingMotionListener {
            override fun OnWalking() {
                reports.add("walking")
            }

            override fun OnStopWalking() {
                reports.add("still")
            }
        })
        // Sixteen steady readings of standard gravity report nothing, so a report needs at least
        // seventeen readings.
        repeat(16) { detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.80665f)) }
        assertEquals(emptyList<String>(), reports)
        detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.80665f))
        // The 17th steady reading completes a motionless window, reported as still. Alternating 12
        // and 9.8 then changes by about 2.2 per reading over the next 17 readings, and that window
        // is reported as walking, once.
        repeat(17) { detector.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0f, 0f, if (it % 2 == 0) 12f else 9.8f)) }
        assertEquals(listOf("still", "walking"), reports)
    }
}
