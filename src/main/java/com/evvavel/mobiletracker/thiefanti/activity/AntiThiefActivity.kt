/*
 * Shows the armed-protection screen for the protection type passed in the intent, then writes that
 * type into the shared ContextSessionData. Charging and headset types take effect at once in
 * onCreate. The other types wait for a countdown that a Handler drives by reposting one runnable
 * each second; at zero it also posts a StartAntiTheftMessageEvent on EventBus. Between onStart and
 * onStop the activity is registered on EventBus and watches call state, pausing the countdown
 * while the phone rings. It closes on its button, on an AntiTheftEndMessageEvent, or on resume
 * once the shared mode is back to NONE.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.evvavel.mobiletracker.thiefanti.ContextSessionData
import com.evvavel.mobiletracker.thiefanti.PROTECTED_MODE
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.base.TransitionAnimationActivity
import com.evvavel.mobiletracker.thiefanti.fragment.BasicFragment
import com.evvavel.mobiletracker.thiefanti.service.MainService
import com.evvavel.mobiletracker.thiefanti.utils.Ultility

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AntiThiefActivity : TransitionAnimationActivity(), View.OnClickListener {


    /**
     * Read lazily from the "motionOption" extra on first use. The cast throws if the extra is
     * missing or has another type, so every caller that starts this screen must supply it.
     */
    val motionOption: BasicFragment.MotionOption by lazy { intent.getSerializableExtra("motionOption") as BasicFragment.MotionOption }

    /**
     * Set once the chosen mode has been written to ContextSessionData. It stops the call listener
     * from touching the countdown, and it lets onResume tell a session that has ended from one
     * that has not yet started.
     */
    var isStartAntiTheft = false
    /**
     * Seconds left before activation. Each runnable run subtracts one before showing the value, so
     * the first label shown reads 5.
     */
    var countDownTime = 6
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity, the main thread. The runnable can therefore update views directly.
     */
    val countDownHandler = Handler()
    /**
     * Lazy so the runnable can repost itself by name. Trace from 6: runs one to five show 5 down
     * to 1 and repost. Run six reaches 0, clears the label, stops reposting and arms protection,
     * about six seconds after the first post.
     */
    val mRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                countDownTime -= 1
                findViewById<TextView>(R.id.kbxloesndtbc).text = if (countDownTime > 0) "Activate in $countDownTime seconds" else ""
                if (countDownTime > 0) {
                    countDownHandler.postDelayed(mRunnable, 1000)
                }
                // Stores the mode, then announces it with that mode as anti_type so subscribers
                // learn which protection is armed. isStartAntiTheft is set last.
                if (countDownTime <= 0) {
                    ContextSessionData.instance.currentProtectedMode = motionOption.type
                    ContextSessionData.instance.overwritePrefData()

                    val event = StartAntiTheftMessageEvent()
                    event.anti_type = ContextSessionData.instance.currentProtectedMode
                    EventBus.getDefault().post(event)
                    isStartAntiTheft = true
                }
            }
        }
    }

    /**
     * Picks the two instruction lines and the illustration from motionOption.type. For any type
     * outside the four cases both spans stay null, so both labels are cleared and the image keeps
     * its layout default.
     */
    fun updateUI() {
        var spanAntiMode: SpannableString? = null
        var spanAntiAlarm: SpannableString? = null

        when (motionOption.type) {
            PROTECTED_MODE.CHARGING -> {
                spanAntiMode = SpannableString(Ultility.fromHtml("<font color='#ffffff'>" + "Charge device to " + "</font><b><font color='#4cd964'>" + "protect." + "</font></b>"))
                spanAntiAlarm = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>" + "Unplug will turn on the " + "</font><b><font color='#ff3b30'>" + "alarm." + "</font></b>"))
                findViewById<ImageView>(R.id.vpcsuabqrky).setImageResource(R.drawable.aqrdvdrjod)
            }
            PROTECTED_MODE.MOTION -> {
                spanAntiMode = SpannableString(Ultility.fromHtml("<font color='#ffffff'>" + "Freeze device on the table to " + "</font><b><font color='#4cd964'>" + "protect" + "</font></b>" + "."))
                spanAntiAlarm = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>" + "Move it out will turn on the " + "</font><b><font color='#ff3b30'>" + "alarm" + "</font></b>" + "."))
                findViewById<ImageView>(R.id.vpcsuabqrky).setImageResource(R.drawable.bzxryklttgxbf)
            }
            PROTECTED_MODE.HEADSET -> {
                spanAntiMode = SpannableString(Ultility.fromHtml("<font color='#ffffff'>" + "Plug headphone in to " + "</font><b><font color='#4cd964'>" + "protect." + "</font></b>"))
                spanAntiAlarm = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>" + "Unplug will turn on " + "</font><b><font color='#ff3b30'>" + "alarm." + "</font></b>"))
                findViewById<ImageView>(R.id.vpcsuabqrky).setImageResource(R.drawable.rlektshbpz)
            }
            PROTECTED_MODE.PROXIMITY -> {
                spanAntiMode = SpannableString(Ultility.fromHtml("<font color='#ffffff'>" + "Put the device in the pocket to " + "</font><b><font color='#4cd964'>" + "protect." + "</font></b>"))
                spanAntiAlarm = SpannableString(Ultility.fromHtml("<font color='#ff3b30'>" + "Get it out will turn on the " + "</font><b><font color='#ff3b30'>" + "alarm." + "</font></b>"))
                findViewById<ImageView>(R.id.vpcsuabqrky).setImageResource(R.drawable.bfpeucygnarzp)
            }
            else -> {

            }
        }

        // Enlarges the first occurrence of "protect" to 1.3 times its size. Every branch above
        // puts that word in the text, so indexOf finds it; the same holds for "alarm" below.
        if (spanAntiMode != null) {
            spanAntiMode.setSpan(RelativeSizeSpan(1.3f), spanAntiMode.indexOf("protect"), spanAntiMode.indexOf("protect") + "protect".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (spanAntiAlarm != null) {
            spanAntiAlarm.setSpan(RelativeSizeSpan(1.3f), spanAntiAlarm.indexOf("alarm"), spanAntiAlarm.indexOf("alarm") + "alarm".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.zztgmsjhpqnqgh).text = spanAntiMode
        findViewById<TextView>(R.id.jxioduzcobkmd).text = spanAntiAlarm


    }

    /**
     * The close button is wired before updateUI runs. Charging and headset are armed at once, and
     * the label warns that leaving ends protection. Any other type starts the countdown one second
     * from now.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hsdojpbifpem)
        findViewById<ImageView>(R.id.pmlqvujzibsja).setOnClickListener(this)

        updateUI()
        findViewById<TextView>(R.id.kbxloesndtbc).text = ""
        if (motionOption.type == PROTECTED_MODE.CHARGING || motionOption.type == PROTECTED_MODE.HEADSET) {
            findViewById<TextView>(R.id.kbxloesndtbc).text = "Exit will turn off protection"
            ContextSessionData.instance.currentProtectedMode = motionOption.type
            ContextSessionData.instance.overwritePrefData()
            isStartAntiTheft = true
        } else {
            countDownHandler.postDelayed(mRunnable, 1000)
        }


    }

    /**
     * Drops any pending countdown tick so it cannot arm protection after the screen is gone. It
     * then resets charging and headset modes to NONE; other modes stay armed in ContextSessionData
     * after the activity closes.
     */
    override fun onDestroy() {
        super.onDestroy()

        countDownHandler.removeCallbacks(mRunnable)
        if (ContextSessionData.instance.currentProtectedMode == PROTECTED_MODE.CHARGING
                || ContextSessionData.instance.currentProtectedMode == PROTECTED_MODE.HEADSET) {
            ContextSessionData.instance.currentProtectedMode = PROTECTED_MODE.NONE
            ContextSessionData.instance.overwritePrefData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Closes the screen when protection was armed here but the shared mode has since gone back
        // to NONE. The flag is cleared first so this happens only once.
        if (isStartAntiTheft && ContextSessionData.instance.currentProtectedMode == PROTECTED_MODE.NONE) {
            isStartAntiTheft = false
            finish()
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.pmlqvujzibsja -> {
                finish()
            }
        }

    }

    /**
     * EventBus registration and the call-state listener are paired with onStop, so events and call
     * changes are handled only while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        val mTelManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE or PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
    }



    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
        val mTelManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        mTelManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
    }

    // Called when an AntiTheftEndMessageEvent is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MainService.AntiTheftEndMessageEvent) {
        // Runs on the main thread, as the annotation asks, and closes the screen whichever
        // protection type ended.
        finish()
    }

    /**
     * Posted when the countdown arms protection. anti_type is lateinit and is filled before each
     * post in mRunnable.
     */
    class StartAntiTheftMessageEvent() {
        lateinit var anti_type: PROTECTED_MODE

    }

    // Pauses the countdown while the phone rings and restarts it once the call state is idle again
    val phoneStateListener: PhoneStateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            when (state) {
                TelephonyManager.CALL_STATE_OFFHOOK -> {

                }
                // Once protection is armed there is no countdown left to pause, so ringing changes
                // nothing.
                TelephonyManager.CALL_STATE_RINGING -> {
                    if (!isStartAntiTheft)
                        countDownHandler.removeCallbacks(mRunnable)
                }
                // Removing before posting keeps at most one tick queued. An idle report while the
                // countdown is still running restarts the current second instead of doubling the
                // pace.
                TelephonyManager.CALL_STATE_IDLE -> {
                    if (!isStartAntiTheft) {
                        countDownHandler.removeCallbacks(mRunnable)
                        countDownHandler.postDelayed(mRunnable, 1000)
                    }
                }
            }
        }
    }
}
