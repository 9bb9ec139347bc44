/*
 * Wraps the device-admin calls for the app's admin receiver. The class checks whether admin is
 * active, sends the user to the system screen that grants it, and locks the screen. Locking does
 * nothing until admin has been granted through that screen.
 */
package com.evvavel.mobiletracker.thiefanti.utils

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent

import com.evvavel.mobiletracker.thiefanti.R
import com.evvavel.mobiletracker.thiefanti.service.reciever.MyDeviceAdminReceiver

class DeviceAdminUtils {
    companion object {
        /**
         * The check is tied to MyDeviceAdminReceiver, so it reflects only this app's admin grant.
         */
        fun isDeviceAdminEnable(context: Context): Boolean {
            val deviceManger: DevicePolicyManager = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            val componentName = ComponentName(context, MyDeviceAdminReceiver::class.java)
            return deviceManger.isAdminActive(componentName)
        }

        fun askDeviceAdminEnable(activity: Activity) {
            val componentName = ComponentName(activity, MyDeviceAdminReceiver::class.java)
            val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName)
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "Allow " + activity.getResources().getString(R.string.app_name) + " to lock screen")
            // The user's choice comes back to the activity's onActivityResult under
            // DEVICE_ADMIN_REQUEST_CODE.
            activity.startActivityForResult(intent, DEVICE_ADMIN_REQUEST_CODE);
        }

        /**
         * Lock screen
         */
        fun lockScreen(context: Context) {
            // lockNow needs an active admin, so without one this method silently does nothing.
            if (isDeviceAdminEnable(context)) {
                val deviceManger = context.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
                deviceManger.lockNow()
            }
        }

        /**
         * Request code that callers match in onActivityResult to recognise the admin prompt's
         * result.
         */
        val DEVICE_ADMIN_REQUEST_CODE = 9527

    }
}
