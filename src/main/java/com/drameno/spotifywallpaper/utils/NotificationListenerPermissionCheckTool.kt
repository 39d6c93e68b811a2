/*
 * Tests notification-listener access by asking MediaSessionManager for active sessions on behalf
 * of WallpaperService. The call throws when access is missing, and that case is reported as false.
 */
package com.drameno.spotifywallpaper.utils

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaSessionManager
import android.util.Log
import com.drameno.spotifywallpaper.service.WallpaperService

object NotificationListenerPermissionCheckTool {

    fun isGrantedNotificationListenerPermission(context: Context): Boolean {
        val mSessionManager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
        try {

            mSessionManager.getActiveSessions(

                ComponentName(context, WallpaperService::class.java)

            )
        } catch (ee: Exception) {
            Log.i("permission checker", "Exception ${ee.message} ee: $ee")

            // Any exception, not only a SecurityException, is counted as permission not granted.
            return false
        }
        return true
    }

}
