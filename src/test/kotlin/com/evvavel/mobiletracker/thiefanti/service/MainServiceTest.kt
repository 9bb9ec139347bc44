/*
 * Robolectric tests that run the protection service from start to finish. Each test arms it
 * through AntiThiefActivity with one motion option, then feeds it fake sensor events, broadcasts
 * and call states, and checks the overlay, the screen lock, the alarm and disarming by PIN. setUp
 * prepares the sensors, the permission and the PIN, then creates the service, and tearDown
 * destroys it after every test. Time moves only through idle(ms), so countdowns and alarm delays
 * are stepped exactly. The armed mode is read back from ContextSessionData.
 */
package com.evvavel.mobiletracker.thiefanti.service

import android.Manifest
import android.app.KeyguardManager
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.ToneGenerator
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PROTECTED_MODE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.AntiThiefActivity
import com.evvavel.mobiletracker.thiefanti.enterPin
import com.evvavel.mobiletracker.thiefanti.fragment.BasicFragment
import com.evvavel.mobiletracker.thiefanti.idle
import com.evvavel.mobiletracker.thiefanti.service.reciever.MyDeviceAdminReceiver
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowToneGenerator

@RunWith(RobolectricTestRunner::class)
class MainServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val sensorManager = app.getSystemService(SensorManager::class.java)
    /**
     * One shadow sensor per type, each with a maximum range of 5. The pocket test sends 5 as the
     * far proximity reading and 0 as the near one.
     */
    private val sensors = listOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT).associateWith { ShadowSensor.newInstance(it).also { sensor -> shadowOf(sensor).setMaximumRange(5f) } }
    private lateinit var serviceController: ServiceController<MainService>
    private lateinit var service: MainService

    @Before
    fun setUp() {
        // The sensors and READ_PHONE_STATE are set up before create(), so they are already present
        // when the service starts.
        sensors.values.forEach { shadowOf(sensorManager).addSensor(it) }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // This is the PIN that disarms in every test. The headset test enters "9999" as the wrong
        // one.
        ContextSessionData.instance.userPinCode = "1234"
        serviceController = Robolectric.buildService(MainService::class.java).create()
        service = serviceController.get()
    }

    @After
    fun tearDown() = serviceController.destroy().let { }

    /**
     * Passes the option string at index row of a new BasicFragment's motionOptionArr as the
     * "motionOption" extra. setup() takes the activity through create, start and resume. The tests
     * show that row 0 is motion, 1 is charging, 2 is pocket and 3 is headset.
     */
    private fun arm(row: Int): ActivityController<AntiThiefActivity> {
        val intent = Intent(app, AntiThiefActivity::class.java).putExtra("motionOption", BasicFragment().motionOptionArr[row])
        return Robolectric.buildActivity(AntiThiefActivity::class.java, intent).setup()
    }

    /**
     * Builds one SensorEvent for the shadow sensor of that type and hands it to every listener
     * registered on the manager.
     */
    private fun sense(type: Int, vararg values: Float) =
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensors.getValue(type)).setValues(values).build())

    private fun countdown(activity: AntiThiefActivity) = activity.findViewById<TextView>(R.id.kbxloesndtbc).text.toString()

    /**
     * Sends the broadcast with state 0 (for ACTION_HEADSET_PLUG that means unplugged), then idles
     * so the receivers have run before the next assertion.
     */
    private fun unplug(action: String) = app.sendBroadcast(Intent(action).putExtra("state", 0)).also { idle() }

    @Test
    fun motionArmedByCountdownRaisesOverlayLockAndAlarmAndTheRightPinStopsIt() {
        // An active admin is needed here so that the lock step really locks the keyguard.
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(ComponentName(app, MyDeviceAdminReceiver::class.java))
        val activity = arm(0).get()
        // The countdown reads "5 seconds" at 1000 ms and "4 seconds" at 2000 ms, so arming happens
        // at 6000 ms. That matches MOTION being set after 1000 + 5000.
        idle(1000)
        assertEquals("Activate in 5 seconds", countdown(activity))
        idle(5000)
        assertEquals(PROTECTED_MODE.MOTION, ContextSessionData(app).currentProtectedMode)
        assertTrue(shadowOf(sensorManager).hasListener(service.walkingSensorDetector))

        // Seventeen readings whose z value alternates between 9.8 and 14 simulate shaking the
        // phone.
        repeat(17) { sense(Sensor.TYPE_ACCELEROMETER, 0f, 0f, if (it % 2 == 0) 9.8f else 14f) }
        idle()
        val overlay = service.passcodeView!!
        assertTrue(overlay.isAttachedToWindow)
        assertTrue(app.getSystemService(KeyguardManager::class.java).isKeyguardLocked)
        // The overlay and the lock come at once, but the tone is delayed. It first plays after the
        // next 5000 ms.
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty())

        idle(5000)
        // With no alarmToneIndex set, the first entry of ALARM_TONES plays.
        assertEquals(MainService.ALARM_TONES[0], ShadowToneGenerator.getPlayedTones().single().type())
        val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
        assertTrue(vibrator.isVibrating)
        // Advancing one POLICE_LIGHTS_PERIOD lets the overlay background switch to one of
        // POLICE_LIGHTS_COLORS.
        idle(MainService.POLICE_LIGHTS_PERIOD)
        assertTrue((overlay.background as android.graphics.drawable.ColorDrawable).color in MainService.POLICE_LIGHTS_COLORS)

        // The right PIN undoes everything the trigger set up: vibration, the tone generator, the
        // overlay, the walking detector and the mode. It also finishes the activity.
        enterPin(overlay, "1234")
        assertFalse(vibrator.isVibrating)
        assertNull(service.toneGenerator)
        assertFalse(overlay.isAttachedToWindow)
        assertNull(service.walkingSensorDetector)
        assertEquals(PROTECTED_MODE.NONE, ContextSessionData(app).currentProtectedMode)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun headsetIsArmedAtOnceTriggersOnlyOnItsUnplugAndAWrongPinSoundsTheChosenToneAtOnce() {
        ContextSessionData.instance.alarmToneIndex = 1
        ContextSessionData.instance.vibrationEnable = false
        // Headset mode arms with no countdown. The mode is HEADSET straight after setup and the
        // label shows the exit notice instead of a count.
        val activity = arm(3).get()
        assertEquals("Exit will turn off protection", countdown(activity))
        assertEquals(PROTECTED_MODE.HEADSET, ContextSessionData(app).currentProtectedMode)

        // A power disconnect and a headset plug-in (state 1) must not trigger. Only the unplug
        // broadcast raises the overlay.
        unplug(Intent.ACTION_POWER_DISCONNECTED)
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        idle()
        assertNull(service.passcodeView)
        unplug(Intent.ACTION_HEADSET_PLUG)
        val overlay = service.passcodeView!!

        // A wrong PIN plays the chosen tone at once. Index 1 gives TONE_SUP_CONGESTION, there is
        // no vibration because it was turned off, and the overlay stays up.
        enterPin(overlay, "9999")
        assertEquals(ToneGenerator.TONE_SUP_CONGESTION, ShadowToneGenerator.getPlayedTones().single().type())
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertNotNull(service.passcodeView)
        enterPin(overlay, "1234")
        assertNull(service.passcodeView)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun powerTriggersOnlyInChargingModeAndLeavingTheScreenDisarmsIt() {
        val controller = arm(1)
        // Charging mode is also set at once, with no idle needed.
        assertEquals(PROTECTED_MODE.CHARGING, ContextSessionData.instance.currentProtectedMode)
        unplug(Intent.ACTION_HEADSET_PLUG)
        assertNull(service.passcodeView)

        // Clicking pmlqvujzibsja and then taking the activity through pause, stop and destroy
        // leaves the mode at NONE. After that a power disconnect raises nothing, while a fresh
        // arm(1) does trigger on it.
        controller.get().findViewById<View>(R.id.pmlqvujzibsja).performClick()
        controller.pause().stop().destroy()
        assertEquals(PROTECTED_MODE.NONE, ContextSessionData(app).currentProtectedMode)
        unplug(Intent.ACTION_POWER_DISCONNECTED)
        assertNull(service.passcodeView)

        arm(1)
        unplug(Intent.ACTION_POWER_DISCONNECTED)
        assertNotNull(service.passcodeView)
    }

    @Test
    fun pocketTriggersOnlyWhenThePhoneLeavesThePocket() {
        arm(2)
        // 6000 ms covers the countdown, after which the pocket detector exists.
        idle(6000)
        assertNotNull(service.pocketSensorDetector)
        // Bright and far before the phone has ever been in the pocket does not trigger.
        sense(Sensor.TYPE_LIGHT, 100f)
        sense(Sensor.TYPE_PROXIMITY, 5f)
        assertNull(service.passcodeView)
        // Near (0) and dark (2) put the phone in the pocket. Then far alone is not enough, and
        // only bright light as well raises the overlay.
        sense(Sensor.TYPE_PROXIMITY, 0f)
        sense(Sensor.TYPE_LIGHT, 2f)
        sense(Sensor.TYPE_PROXIMITY, 5f)
        assertNull(service.passcodeView)
        sense(Sensor.TYPE_LIGHT, 100f)
        idle()
        assertNotNull(service.passcodeView)
    }

    @Test
    fun aRingingCallPausesTheCountdownUntilIdle() {
        val activity = arm(0).get()
        idle(2000)
        assertEquals("Activate in 4 seconds", countdown(activity))
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // While the phone is ringing the countdown stays at "4 seconds" for 10000 ms and nothing
        // is armed.
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING)
        idle(10000)
        assertEquals("Activate in 4 seconds", countdown(activity))
        assertEquals(PROTECTED_MODE.NONE, ContextSessionData.instance.currentProtectedMode)
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE)
        // Once the call state returns to idle, the remaining 4 seconds run and motion mode arms.
        idle(4000)
        assertEquals(PROTECTED_MODE.MOTION, ContextSessionData.instance.currentProtectedMode)
        assertNotNull(service.walkingSensorDetector)
    }
}
