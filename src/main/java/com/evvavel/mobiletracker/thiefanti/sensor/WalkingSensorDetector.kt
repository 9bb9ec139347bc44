/*
 * Reports walking or stopped from accelerometer readings. startSensor registers the object for the
 * accelerometer. Each event turns the acceleration magnitude into a filtered change value and adds
 * its absolute size to a running sum. Once enough samples are collected, the window average is
 * compared with THRESHOLD. The listener then gets OnWalking or OnStopWalking, and the window
 * resets.
 */
package com.evvavel.mobiletracker.thiefanti.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class WalkingSensorDetector(var onWalkingMotionListener: OnWalkingMotionListener?) : BaseSensorDetector() {

    interface OnWalkingMotionListener{
        fun OnWalking()
        fun OnStopWalking()
    }
    private val SAMPLE_SIZE = 15 // change this sample according to your accuracy
    private val THRESHOLD = 0.2 // change this threshold according to your sensitivity

    private lateinit var mGravity: FloatArray
    /**
     * Filtered change in magnitude. It decays by 0.9 per event and adds the newest delta, so
     * steady gravity adds nothing over time.
     */
    private var mAccel: Double =  0.00
    /**
     * Starts at Earth gravity so the first delta for a phone lying still is near zero rather than
     * about 9.8.
     */
    private var mAccelCurrent: Double =  SensorManager.GRAVITY_EARTH.toDouble()
    private var mAccelLast: Double = SensorManager.GRAVITY_EARTH.toDouble()
    /**
     * Number of samples summed in the current window.
     */
    private var hitCount: Int = 0
    private var hitSum: Double = 0.0
    private var hitResult: Double = 0.0

    var isRegistered = false

    override fun startSensor(context: Context){
        if (!isRegistered) {
            isRegistered = true

            val sensorMan = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val accelerometer = sensorMan.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            sensorMan.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }
    override fun stopSensor(context: Context){
        if (isRegistered) {
            isRegistered = false

            val sensorMan = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            sensorMan.unregisterListener(this)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val x: Double
        val y: Double
        val z: Double
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER) {
            mGravity = event.values.clone()
            // Shake detection
            x = mGravity[0].toDouble()
            y = mGravity[1].toDouble()
            z = mGravity[2].toDouble()
            mAccelLast = mAccelCurrent
            // Magnitude of the acceleration vector, so the result does not depend on how the phone
            // is oriented.
            mAccelCurrent = Math.sqrt(x * x + y * y + z * z)
            val delta = mAccelCurrent - mAccelLast
            mAccel = mAccel * 0.9f + delta // perform low-cut filter
            // Samples are added while hitCount is at most SAMPLE_SIZE. The event that moves past
            // that count only evaluates the window, and its own reading is not added.
            if (hitCount <= SAMPLE_SIZE) {
                hitCount++
                hitSum += Math.abs(mAccel)
            } else {
                // Example: hitSum 4.5 over 15 gives 0.3, which is above 0.2, so OnWalking fires.
                hitResult = hitSum / SAMPLE_SIZE
                if (hitResult > THRESHOLD) {
                    if(onWalkingMotionListener!=null)
                        onWalkingMotionListener!!.OnWalking()

                } else {
                    if(onWalkingMotionListener!=null)
                        onWalkingMotionListener!!.OnStopWalking()
                }
                // Each window starts fresh, so the listener gets one callback per window and the
                // same callback repeats while the state holds.
                hitCount = 0
                hitSum = 0.0
                hitResult = 0.0
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }
}
