/*
 * Runs in the background to arm and fire the theft alarm. onCreate registers for EventBus and for
 * power and headset broadcasts. A StartAntiTheftMessageEvent then starts the walking or pocket
 * detector for the chosen mode. Every trigger goes through onTrigger, which adds a full-screen
 * PasscodeView overlay, locks the screen and schedules onAlarm after the configured delay. The
 * overlay's PIN result drives the rest: a wrong PIN sounds the alarm at once, while the right one
 * stops sound, detectors and overlay, clears the saved mode and posts AntiTheftEndMessageEvent.
 * passcodeView and toneGenerator double as flags that keep triggering and alarming from repeating.
 */
package com.evvavel.mobiletracker.thiefanti.service

import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.PixelFormat
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Vibrator
import android.view.WindowManager
import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PROTECTED_MODE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.AntiThiefActivity
import com.evvavel.mobiletracker.thiefanti.passcode.PasscodeView
import com.evvavel.mobiletracker.thiefanti.passcode.PasswordViewListener
import com.evvavel.mobiletracker.thiefanti.sensor.PocketSensorDetector
import com.evvavel.mobiletracker.thiefanti.sensor.WalkingSensorDetector
import com.evvavel.mobiletracker.thiefanti.utils.DeviceAdminUtils
import com.evvavel.mobiletracker.thiefanti.utils.Ultility
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Guards the phone while a protection mode is set: runs the detector for the mode, watches the
 * charger and the headset, and on a trigger shows the PIN overlay, locks the screen and, after
 * the alarm delay, sounds the alarm until the owner's PIN is entered.
 */
class MainService : Service(), PasswordViewListener, WalkingSensorDetector.OnWalkingMotionListener,
        PocketSensorDetector.OnPocketMotionListener {

    /**
     * Posted once the right PIN has stopped the alarm; AntiThiefActivity closes on it.
     */
    class AntiTheftEndMessageEvent

    companion object {
        /**
         * Tones that repeat until stopped, in the order of the tone names array.
         */
        val ALARM_TONES = intArrayOf(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ToneGenerator.TONE_SUP_CONGESTION,
                ToneGenerator.TONE_SUP_RINGTONE)
        val OVERLAY_COLOR = Color.parseColor("#162447")
        val POLICE_LIGHTS_COLORS = intArrayOf(Color.RED, Color.BLUE)
        /**
         * The delay in milliseconds between colour swaps, so the overlay alternates red and blue
         * every 300 ms.
         */
        val POLICE_LIGHTS_PERIOD = 300L
    }

    /**
     * Built on the thread that constructs the service, so every posted runnable runs on that
     * thread's looper.
     */
    val handler = Handler()
    val windowManager by lazy { getSystemService(Context.WINDOW_SERVICE) as WindowManager }
    val vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }
    var walkingSensorDetector: WalkingSensorDetector? = null
    var pocketSensorDetector: PocketSensorDetector? = null
    /**
     * The pocket state from the previous reading. It is reset when a pocket detector starts, so an
     * old state cannot carry over into a new arming.
     */
    var wasInPocket = false
    /**
     * Set while the alarm is raised: a trigger shows it, the right PIN takes it away.
     */
    var passcodeView: PasscodeView? = null
    var toneGenerator: ToneGenerator? = null
    /**
     * Only grows; the modulo in policeLightsRunnable keeps the colour index within the two
     * colours.
     */
    var policeLightsIndex = 0

    val alarmRunnable = Runnable { onAlarm() }
    /**
     * Reposts itself, so once started it keeps flashing until stopAlarm removes it from the
     * handler.
     */
    val policeLightsRunnable: Runnable = object : Runnable {
        override fun run() {
            passcodeView?.setBackgroundColor(POLICE_LIGHTS_COLORS[policeLightsIndex++ % POLICE_LIGHTS_COLORS.size])
            handler.postDelayed(this, POLICE_LIGHTS_PERIOD)
        }
    }

    val unplugReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val mode = ContextSessionData.instance.currentProtectedMode
            // Losing power triggers only while the saved mode is CHARGING; in any other mode the
            // broadcast is ignored.
            if (intent.action == Intent.ACTION_POWER_DISCONNECTED && mode == PROTECTED_MODE.CHARGING) {
                onTrigger()
            }
            // The sticky headset state delivered on registering tells no unplug.
            if (intent.action == Intent.ACTION_HEADSET_PLUG && !isInitialStickyBroadcast
                    && intent.getIntExtra("state", 0) == 0 && mode == PROTECTED_MODE.HEADSET) {
                onTrigger()
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        EventBus.getDefault().register(this)
        val filter = IntentFilter(Intent.ACTION_POWER_DISCONNECTED)
        filter.addAction(Intent.ACTION_HEADSET_PLUG)
        registerReceiver(unplugReceiver, filter)
    }

    override fun onDestroy() {
        stopAlarm()
        stopDetectors()
        removeOverlay()
        unregisterReceiver(unplugReceiver)
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Posted by AntiThiefActivity once the Motion or Pocket countdown ends
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: AntiThiefActivity.StartAntiTheftMessageEvent) {
        // Any earlier detector is stopped first, so arming again never leaves two detectors
        // listening.
        stopDetectors()
        when (event.anti_type) {
            PROTECTED_MODE.MOTION -> walkingSensorDetector = WalkingSensorDetector(this).also { it.startSensor(this) }
            PROTECTED_MODE.PROXIMITY -> {
                wasInPocket = false
                pocketSensorDetector = PocketSensorDetector(this).also { it.startSensor(this) }
            }
            else -> {
                // Power and Headset need no detector: unplugReceiver watches them.
            }
        }
    }

    override fun OnWalking() {
        onTrigger()
    }

    override fun OnStopWalking() {
        // Only movement raises the alarm; standing still again does not end it.
    }

    override fun onPocketSensorDataReceived(isInPocket: Boolean) {
        // Only a change from in the pocket to out of it triggers. Because wasInPocket starts
        // false, the first reading after arming never does.
        if (wasInPocket && !isInPocket) {
            onTrigger()
        }
        wasInPocket = isInPocket
    }

    /**
     * Once per arming: while the overlay is up, further triggers change nothing.
     */
    fun onTrigger() {
        if (passcodeView != null) return
        val view = PasscodeView(this)
        // Without confirmation the overlay compares the entry with the saved PIN, so one correct
        // entry ends the alarm.
        view.setWithConfirmation(false)
        view.setPasswordViewListener(this)
        view.setBackgroundColor(OVERLAY_COLOR)
        // From Android O on, only TYPE_APPLICATION_OVERLAY may draw over other apps; older
        // versions use TYPE_PHONE.
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                else WindowManager.LayoutParams.TYPE_PHONE
        val params = WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, type, 0, PixelFormat.OPAQUE)
        windowManager.addView(view, params)
        // Set right after adding, so the early return above blocks every later trigger until
        // removeOverlay clears it.
        passcodeView = view

        DeviceAdminUtils.lockScreen(this)
        // The saved spinner position picks seconds from the same array SettingFragment listed; a
        // value of 15 posts onAlarm 15000 ms later.
        val delaySeconds = resources.getIntArray(R.array.nubvggwvh)[ContextSessionData.instance.alarmDelayIndex]
        handler.postDelayed(alarmRunnable, delaySeconds * 1000L)
    }

    /**
     * Sounds the chosen tone at the chosen volume until stopped, with vibration and police lights
     * as set.
     */
    override fun onAlarm() {
        // Drops the pending delayed call, so a wrong PIN during the delay sounds the alarm now and
        // the delayed call cannot come later.
        handler.removeCallbacks(alarmRunnable)
        // The alarm is already sounding, so a repeat call, such as another wrong PIN, changes
        // nothing.
        if (toneGenerator != null) return
        val session = ContextSessionData.instance
        toneGenerator = ToneGenerator(AudioManager.STREAM_ALARM, session.lock_unlock_volumeProgress)
        toneGenerator?.startTone(ALARM_TONES[session.alarmToneIndex])
        if (session.vibrationEnable) {
            // The pattern 0, 500, 500 with repeat index 0 waits 0 ms, vibrates half a second,
            // pauses half a second, and loops until vibrator.cancel().
            vibrator.vibrate(longArrayOf(0, 500, 500), 0)
        }
        if (session.policeLightsEnable) {
            handler.post(policeLightsRunnable)
        }
    }

    /**
     * Also cancels a delayed alarm still pending, and the null-safe calls do nothing when no tone
     * was started.
     */
    fun stopAlarm() {
        handler.removeCallbacks(alarmRunnable)
        handler.removeCallbacks(policeLightsRunnable)
        toneGenerator?.stopTone()
        toneGenerator?.release()
        toneGenerator = null
        vibrator.cancel()
    }

    fun stopDetectors() {
        walkingSensorDetector?.stopSensor(this)
        pocketSensorDetector?.stopSensor(this)
        walkingSensorDetector = null
        pocketSensorDetector = null
    }

    /**
     * Does nothing when no overlay is up, so onDestroy can call it after passwordCorrect has
     * already removed the overlay.
     */
    fun removeOverlay() {
        if (passcodeView != null) {
            windowManager.removeView(passcodeView)
            passcodeView = null
        }
    }

    /**
     * Sound and detectors stop and the overlay goes first; then the mode is cleared and saved so
     * the app no longer counts as armed, and only then is the end event posted.
     */
    override fun passwordCorrect(pinCode: String) {
        stopAlarm()
        stopDetectors()
        removeOverlay()
        ContextSessionData.instance.currentProtectedMode = PROTECTED_MODE.NONE
        ContextSessionData.instance.overwritePrefData()
        EventBus.getDefault().post(AntiTheftEndMessageEvent())
    }

    override fun passwordWrong() {
        // A wrong PIN skips the rest of the delay, and the overlay stays up for another try.
        onAlarm()
    }

    override fun passwordViewShow() {
        Ultility.log("alarm overlay shown")
    }

    override fun passwordViewHidden() {
        Ultility.log("alarm overlay hidden")
    }
}
