/*
 * Checks and requests two runtime grants: drawing overlays and reading phone state. Each has a
 * check method and an ask method. On versions below M both checks return true and the ask methods
 * do nothing, because these grants are not requested at runtime there. The ask methods start
 * system flows whose results arrive at the activity under the request codes defined here.
 */
package com.evvavel.mobiletracker.thiefanti.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat

import java.util.ArrayList

class PermissionUtils {
    companion object{
        val OVERLAY_PERMISSION_REQ_CODE = 24351
        val PHONE_STATE_PERMISSION_REQUEST_CODE = 56731
        /**
         * Declared as var, so reassigning it changes which permissions both phone-state methods
         * check and request.
         */
        var PERMISSION_CALL = arrayOf(Manifest.permission.READ_PHONE_STATE)

        fun hasDrawOverLaysPermission(context: Context): Boolean {
            // Below M, overlay permission comes from the manifest at install, so the result is
            // treated as granted.
            return  (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context))
        }

        fun askDrawOverlayPermission(activity: Activity){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ! hasDrawOverLaysPermission(activity)){
                // Opens the overlay settings page for this package. The outcome comes back through
                // onActivityResult with OVERLAY_PERMISSION_REQ_CODE.
                val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()))
                activity.startActivityForResult(intent, OVERLAY_PERMISSION_REQ_CODE)
            }
        }

        /**
         * Returns false if any entry in PERMISSION_CALL is not granted. An empty array would pass
         * the check.
         */
        fun hasReadPhoneStatePermisison(context: Context): Boolean {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                val permissionsNeeded = ArrayList<String>()
                for(i in 0..(PERMISSION_CALL.size - 1)){
                    val perm = PERMISSION_CALL[i]
                    if(ActivityCompat.checkSelfPermission(context, PERMISSION_CALL[i]) != PackageManager.PERMISSION_GRANTED){
                        permissionsNeeded.add(perm)
                    }
                }
                // If one of permission not granted
                if(permissionsNeeded.size > 0)
                    return false
            }
            return true
        }

        /**
         * Requests only the permissions still missing, so nothing is shown when all are already
         * granted.
         */
        fun askReadPhoneStatePermission(activity: Activity){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                val permissionsNeeded = ArrayList<String>()
                for(i in 0..(PERMISSION_CALL.size - 1)){
                    val perm = PERMISSION_CALL[i]
                    if(ActivityCompat.checkSelfPermission(activity, PERMISSION_CALL[i]) != PackageManager.PERMISSION_GRANTED){
                        permissionsNeeded.add(perm)
                    }
                }
                if(permissionsNeeded.size > 0){
                    // The answer is delivered to the activity's onRequestPermissionsResult with
                    // PHONE_STATE_PERMISSION_REQUEST_CODE.
                    ActivityCompat.requestPermissions(activity, permissionsNeeded.toTypedArray(), PHONE_STATE_PERMISSION_REQUEST_CODE);
                }
            }
        }

    }
}
