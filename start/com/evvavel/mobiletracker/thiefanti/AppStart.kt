/*
 * Starts the app's launcher activity under Robolectric and prints the visible texts on its screen.
 * main() runs it through JUnitCore and exits with 0 on success or 1 on failure.
 */
package com.evvavel.mobiletracker.thiefanti

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start, not a test: runs the app with Robolectric as its Android host. It resolves the
 * MAIN/LAUNCHER activity from the manifest, starts it with the app's Application and prints the
 * texts the screen shows. `mvn -q test-compile exec:exec` runs it (README).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun launch() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the run fail if the manifest has no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass throws if the resolved class is not an Activity.
        val activityClass = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        // Runs the work posted to the main looper during setup, so the texts are final before they
        // are printed.
        shadowOf(Looper.getMainLooper()).idle()
        println("Application: " + app.javaClass.name)
        println("Screen: " + activity.javaClass.name)
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        // isShown is false when the view or any ancestor is hidden, so hidden subtrees are skipped
        // whole.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotEmpty()) println("  " + view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            // Running through JUnitCore lets RobolectricTestRunner build the Android environment
            // that launch() needs. Failure traces are printed before the exit.
            val result = JUnitCore.runClasses(AppStart::class.java)
            result.failures.forEach { println(it.trace) }
            System.exit(if (result.wasSuccessful()) 0 else 1)
        }
    }
}
