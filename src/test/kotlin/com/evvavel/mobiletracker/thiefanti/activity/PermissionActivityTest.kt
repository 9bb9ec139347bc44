/*
 * Covers the permission screen. Three rows for overlay, device admin and phone state start in the
 * missing style, ask for their permission when tapped, and switch to the granted style once
 * allowed. While overlay or phone state is missing, Continue opens nothing and shakes the rows.
 * Once those two are granted it opens MainActivity, even without device admin. When both are
 * already granted at launch, the screen forwards straight to MainActivity and finishes.
 */
package com.evvavel.mobiletracker.thiefanti.activity

import android.Manifest
import android.app.admin.DevicePolicyManager
import android.provider.Settings
import android.view.View
import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.idle
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class PermissionActivityTest {
    private fun rowDrawable(row: View) = shadowOf(row.background).createdFromResId

    @Test
    fun missingRowsAskForTheirPermissionAndShakeUntilGrantedThenContinueOpensMain() {
        // Pausing Robolectric's choreographer changes how frame-driven animations advance; the
        // shake check below relies on the rows still being offset after 100 ms.
        ShadowChoreographer.setPaused(true)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val overlayRow = activity.findViewById<View>(R.id.ibrbvmjfte)
        val adminRow = activity.findViewById<View>(R.id.yfbcixmctzqwd)
        val phoneRow = activity.findViewById<View>(R.id.gfkdndvgamhnxn)
        listOf(overlayRow, adminRow, phoneRow).forEach { assertEquals(R.drawable.caiolmgkmjtba, rowDrawable(it)) }

        activity.findViewById<View>(R.id.vustyvcfkc).performClick()
        idle(100)
        // No screen may open while permissions are missing.
        assertNull(shadowOf(activity).nextStartedActivity)
        listOf(overlayRow, adminRow, phoneRow).forEach { assertNotEquals(0f, it.translationX) }

        overlayRow.performClick()
        // Overlay and admin rows open system settings screens for a result rather than a runtime
        // permission dialog.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivityForResult.intent.action)
        adminRow.performClick()
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).nextStartedActivityForResult.intent.action)
        phoneRow.performClick()
        // lastRequestedPermission records the runtime request made by the phone row.
        val asked = shadowOf(activity).lastRequestedPermission.requestedPermissions
        assertArrayEquals(arrayOf(Manifest.permission.READ_PHONE_STATE), asked)

        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Result 0 is PERMISSION_GRANTED; the activity re-reads the grants set above and restyles
        // the rows.
        activity.onRequestPermissionsResult(0, asked, intArrayOf(0))
        // The admin row is not checked here, since device admin was never granted.
        assertEquals(R.drawable.kocnlkkpovyhrl, rowDrawable(overlayRow))
        assertEquals(R.drawable.kocnlkkpovyhrl, rowDrawable(phoneRow))
        activity.findViewById<View>(R.id.vustyvcfkc).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun screenIsSkippedWhenPrimaryPermissionsAreGranted() {
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val activity = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }
}
