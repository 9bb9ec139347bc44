/*
 * Static helpers used across the app: starting MainService and checking whether it runs, parsing
 * HTML text on every API level, and debug logging under one tag.
 */
package com.evvavel.mobiletracker.thiefanti.utils

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Log
import com.evvavel.mobiletracker.thiefanti.service.MainService

class Ultility {
    companion object {
        val TAG = "AntiThief"

        /**
         * True while the system lists MainService among this process's running services.
         */
        fun isMyServiceRunning(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Matches by class name only; Int.MAX_VALUE asks for as many running services as the
            // system will report.
            return manager.getRunningServices(Int.MAX_VALUE).any { it.service.className == MainService::class.java.name }
        }

        fun startService(context: Context) {
            context.startService(Intent(context, MainService::class.java))
        }

        fun fromHtml(html: String): Spanned {
            // Before API 24 only the one-argument form exists; FROM_HTML_MODE_LEGACY keeps the
            // same behaviour on newer versions.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY) else Html.fromHtml(html)
        }

        fun log(message: String) {
            Log.d(TAG, message)
        }
    }
}
