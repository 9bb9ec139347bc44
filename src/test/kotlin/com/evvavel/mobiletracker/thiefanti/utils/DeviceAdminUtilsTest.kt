/*
 * Checks that the manifest declares MyDeviceAdminReceiver behind BIND_DEVICE_ADMIN with the
 * force-lock policy in its metadata. It then checks that DeviceAdminUtils.lockScreen locks the
 * keyguard only after that admin is made active in the shadow DevicePolicyManager.
 */
package com.evvavel.mobiletracker.thiefanti.utils

import android.Manifest
import android.app.KeyguardManager
import android.app.admin.DeviceAdminInfo
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import com.evvavel.mobiletracker.thiefanti.service.reciever.MyDeviceAdminReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceAdminUtilsTest {
    @Test
    fun declaredForceLockAdminLocksTheScreenOnlyOnceActive() {
        val app = RuntimeEnvironment.getApplication()
        val admin = ComponentName(app, MyDeviceAdminReceiver::class.java)
        // GET_META_DATA is needed so that DeviceAdminInfo can read the policy list from the
        // receiver's metadata.
        val receiver = app.packageManager.getReceiverInfo(admin, PackageManager.GET_META_DATA)
        assertEquals(Manifest.permission.BIND_DEVICE_ADMIN, receiver.permission)
        val policies = DeviceAdminInfo(app, ResolveInfo().also { it.activityInfo = receiver })
        assertTrue(policies.usesPolicy(DeviceAdminInfo.USES_POLICY_FORCE_LOCK))

        val keyguard = app.getSystemService(KeyguardManager::class.java)
        // With no active admin the call returns without locking, and it does not throw.
        DeviceAdminUtils.lockScreen(app)
        assertFalse(keyguard.isKeyguardLocked)
        shadowOf(app.getSystemService(DevicePolicyManager::class.java)).setActiveAdmin(admin)
        DeviceAdminUtils.lockScreen(app)
        assertTrue(keyguard.isKeyguardLocked)
    }
}
