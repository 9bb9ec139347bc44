/*
 * Every screen built on this class opens others and closes itself with a cross-fade instead of the
 * default window animation.
 */
package com.evvavel.mobiletracker.thiefanti.activity.base

import android.content.Intent
import android.support.v4.app.FragmentActivity

/**
 * Base of every screen: opening another screen and closing this one both fade.
 */
open class TransitionAnimationActivity : FragmentActivity() {
    override fun startActivity(intent: Intent?) {
        super.startActivity(intent)
        // This runs after the super call because it only replaces the transition that call has
        // just queued.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
    }
}
