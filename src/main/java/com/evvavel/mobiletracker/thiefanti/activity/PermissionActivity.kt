/*
 * Gates entry to MainActivity behind permissions. onCreate styles the header text and wires four
 * clickable views to onClick. If the primary permissions are already granted, it goes straight to
 * MainActivity; otherwise updateUI gives each permission button a background for its grant state
 * and dims the continue row. The buttons start the system request flows, and both result callbacks
 * rerun updateUI so the screen shows what the user granted. Tapping the continue row either
 * proceeds or shakes each button whose permission is still missing.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.RelativeSizeSpan
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout
import android.widget.TextView
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.activity.base.TransitionAnimationActivity
import com.evvavel.mobiletracker.thiefanti.utils.DeviceAdminUtils
import com.evvavel.mobiletracker.thiefanti.utils.PermissionUtils
import com.evvavel.mobiletracker.thiefanti.utils.Ultility
import com.github.florent37.viewanimator.AnimationListener
import com.github.florent37.viewanimator.ViewAnimator
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class PermissionActivity: TransitionAnimationActivity(), View.OnClickListener {

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sqcrprzwbdpn)
        val spannable = SpannableString(Ultility.fromHtml("<font color='#374866'>Anti theft alarm mobile tracker </font><b><font color='#112138'>needs </font></b> <font color='#204cbe'> following permissions for the app to function as intended</font>"))

        // The 1.3x size span covers only the first match of "needs", from its index to its index
        // plus five characters, in the text returned by fromHtml.
        spannable.setSpan(RelativeSizeSpan(1.3f), spannable.indexOf("needs"), spannable.indexOf("needs") + "needs".length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.btyxaclxlp).text = spannable

        findViewById<TextView>(R.id.ibrbvmjfte).setOnClickListener(this)
        findViewById<TextView>(R.id.yfbcixmctzqwd).setOnClickListener(this)
        findViewById<TextView>(R.id.gfkdndvgamhnxn).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.vustyvcfkc).setOnClickListener(this)

        // The activity finishes after starting MainActivity, so going back does not return to this
        // screen.
        if (isPrimaryPermissionGrant(this)) {
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            updateUI()
        }
    }

    /**
     * Each button gets one of two backgrounds, one for granted and one for not granted. The
     * phone-state line writes its test the other way round but maps the same way.
     */
    fun updateUI() {
        findViewById<TextView>(R.id.ibrbvmjfte).setBackgroundResource(if(!PermissionUtils.hasDrawOverLaysPermission(this)) R.drawable.caiolmgkmjtba else R.drawable.kocnlkkpovyhrl)
        findViewById<TextView>(R.id.yfbcixmctzqwd).setBackgroundResource(if(!DeviceAdminUtils.isDeviceAdminEnable(this)) R.drawable.caiolmgkmjtba else R.drawable.kocnlkkpovyhrl)
        findViewById<TextView>(R.id.gfkdndvgamhnxn).setBackgroundResource(if(PermissionUtils.hasReadPhoneStatePermisison(this)) R.drawable.kocnlkkpovyhrl else R.drawable.caiolmgkmjtba)

        // When the primary checks pass, the continue row fades from half to full opacity over 500
        // ms, and the stop listener then sets alpha to exactly 1.
        if (isPrimaryPermissionGrant(this)) {
            ViewAnimator
                    .animate(findViewById<LinearLayout>(R.id.vustyvcfkc))
                    .alpha(0.5f, 1.0f)
                    .duration(500)
                    .onStop(object : AnimationListener.Stop {
                        override fun onStop() {
                            findViewById<LinearLayout>(R.id.vustyvcfkc).alpha = 1f
                        }
                    })
                    .start()
        } else {
            // Half opacity marks the row as not ready, though it stays clickable.
            findViewById<LinearLayout>(R.id.vustyvcfkc).alpha = 0.5f
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.ibrbvmjfte -> {
                PermissionUtils.askDrawOverlayPermission(this)
            }
            R.id.yfbcixmctzqwd -> {
                DeviceAdminUtils.askDeviceAdminEnable(this)
            }
            R.id.gfkdndvgamhnxn -> {
                PermissionUtils.askReadPhoneStatePermission(this)
            }
            // Uses the same check as onCreate. Device-admin state does not block going on here; it
            // only decides whether its button shakes.
            R.id.vustyvcfkc -> {
                if (isPrimaryPermissionGrant(this)) {
                    val intent = Intent(this, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                } else {
                    // Each missing permission shakes its own button for 500 ms, so several can
                    // shake at once.
                    if (!PermissionUtils.hasDrawOverLaysPermission(this)) {
                        ViewAnimator.animate(findViewById<TextView>(R.id.ibrbvmjfte)).shake().interpolator(LinearInterpolator()).duration(500).start()
                    }
                    if (!DeviceAdminUtils.isDeviceAdminEnable(this)) {
                        ViewAnimator.animate(findViewById<TextView>(R.id.yfbcixmctzqwd)).shake().interpolator(LinearInterpolator()).duration(500).start()
                    }
                    if (!PermissionUtils.hasReadPhoneStatePermisison(this)) {
                        ViewAnimator.animate(findViewById<TextView>(R.id.gfkdndvgamhnxn)).shake().interpolator(LinearInterpolator()).duration(500).start()
                    }
                }
            }
        }
    }

    /**
     * requestCode and the results are not inspected, because updateUI checks every permission
     * again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        updateUI()
    }

    /**
     * Same refresh as onActivityResult, for runtime permission prompts.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        updateUI()
    }

    companion object {

        /**
         * True only when both overlay drawing and phone-state reading are granted; device admin is
         * not part of it. onCreate, updateUI and onClick all use this check.
         */
        fun isPrimaryPermissionGrant(context: Context): Boolean {
            return PermissionUtils.hasDrawOverLaysPermission(context) && PermissionUtils.hasReadPhoneStatePermisison(context)
        }
    }
}
