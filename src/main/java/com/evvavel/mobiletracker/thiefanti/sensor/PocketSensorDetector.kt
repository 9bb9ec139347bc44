/*
 * Decides whether the phone is in a pocket by combining proximity and ambient light readings.
 * startSensor registers this object for both sensors, and each reading updates shared state in
 * onSensorChanged. handlePocketLogic then applies the state transitions and reports the current
 * pocket flag to the listener. That report goes out on every proximity or light event, whether or
 * not the flag changed. stopSensor unregisters the object from all sensors.
 */
package com.evvavel.mobiletracker.thiefanti.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.evvavel.mobiletracker.thiefanti.utils.Ultility

class PocketSensorDetector(val onPocketMotionListener: OnPocketMotionListener) : BaseSensorDetector() {

    /**
     * Light at or below this many lux counts as dark. A pocket is detected with dark light, and
     * the phone counts as out of the pocket with light above it.
     */
    val ILLUMINATION_DARK_THRESH_HOLE = 10

    /**
     * Current pocket decision. It changes only inside handlePocketLogic and is reported after
     * every sensor event.
     */
    var isInPocket = false
    var proximityNear = false
    /**
     * -1 means no light reading has arrived yet. Real lux readings are never negative, so
     * handlePocketLogic can tell the two apart.
     */
    var illuminationValue = -1F
    /**
     * Guards against registering or unregistering twice when start or stop is called more than
     * once.
     */
    var isRegistered = false

    interface OnPocketMotionListener {
        fun onPocketSensorDataReceived(isInPocket: Boolean)
    }

    /**
     * Start sensor & listener
     */
    override fun startSensor(context: Context) {
        if (!isRegistered) {
            isRegistered = true

            val mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            val proximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
            val lightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
            if (proximitySensor != null)
                // The same listener is registered for both sensors. A device missing one sensor
                // still runs, but that reading is never updated.
                mSensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL)
            if (lightSensor != null)
                mSensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    /**
     * Stop sensor & unregister listener
     */
    override fun stopSensor(context: Context) {
        if (isRegistered) {
            isRegistered = false
            val mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            // Unregistering without naming a sensor removes this listener from every sensor it was
            // registered for.
            mSensorManager.unregisterListener(this)
        }
    }

    /**
     * Sensor data changed callback
     */
    override fun onSensorChanged(event: SensorEvent?) {
        // A null event or sensor gives a null type, so neither branch runs and nothing is
        // reported.
        val type = event?.sensor?.type
        if (type == Sensor.TYPE_PROXIMITY) {
            // For both sensor types, values[0] holds the reading: distance in centimetres for
            // proximity and lux for light.
            val proximityValue = event!!.values[0]

            Ultility.log("proximity changed " + proximityValue + " - maximumRange = "
                    + event.sensor.maximumRange)

            // Any distance below the sensor's maximum range counts as near; the maximum counts as far.
            proximityNear = (proximityValue < event.sensor.maximumRange)
            handlePocketLogic()
        } else if (type == Sensor.TYPE_LIGHT) {
            illuminationValue = event!!.values[0]
            Ultility.log("light changed " + illuminationValue)
            handlePocketLogic()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    /**
     * Hysteresis: entering a pocket needs near and dark (for example near with 5 lux gives true),
     * while leaving needs far and bright. Mixed readings keep the previous state, so near with 50
     * lux leaves a pocketed phone in the pocket.
     */
    fun handlePocketLogic() {
        // No light reading yet, so decide by proximity only
        if (illuminationValue < 0) {
            if (isInPocket) {
                if (!proximityNear) {
                    //phone taken out of pocket
                    isInPocket = false
                }
            } else {
                if (proximityNear) {
                    isInPocket = true;
                }
            }
        } else if (isInPocket) {
            // phone is in Pocket
            if (!proximityNear && illuminationValue > ILLUMINATION_DARK_THRESH_HOLE) {
                //phone taken out of pocket
                isInPocket = false
            }
        } else {
            //phone not in pocket
            if (proximityNear && illuminationValue <= ILLUMINATION_DARK_THRESH_HOLE) {
                // user put into pocket
                isInPocket = true
            }
        }
        // Called after every event, even when isInPocket did not change, so the listener must
        // tolerate repeated values.
        onPocketMotionListener.onPocketSensorDataReceived(isInPocket)
    }

}
