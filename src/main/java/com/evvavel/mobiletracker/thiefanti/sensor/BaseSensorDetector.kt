/*
 * Defines the start and stop contract that every sensor detector adds to Android's sensor
 * listener.
 */
package com.evvavel.mobiletracker.thiefanti.sensor

import android.content.Context
import android.hardware.SensorEventListener

abstract class BaseSensorDetector : SensorEventListener {
    abstract fun startSensor(context: Context)
    abstract fun stopSensor(context: Context)
}
