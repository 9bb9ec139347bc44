package com.evvavel.mobiletracker.thiefanti.service.reciever

import android.app.admin.DeviceAdminReceiver

/**
 * The device admin component that DeviceAdminUtils asks the user to activate. Its force-lock
 * policy is declared in the manifest's android.app.device_admin meta-data, which lets
 * DeviceAdminUtils.lockScreen call DevicePolicyManager.lockNow().
 */
class MyDeviceAdminReceiver : DeviceAdminReceiver()
