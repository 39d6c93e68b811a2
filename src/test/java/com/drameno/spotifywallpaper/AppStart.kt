package com.drameno.spotifywallpaper

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drameno.spotifywallpaper.service.WallpaperService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, the way the phone starts it (not a test; the README's start
 * command runs it): the launcher's MainActivity, WallpaperService created by the system and connected
 * as a notification listener, handed each intent the activity starts it with. Draws the screen to
 * target/screens/main.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A tall screen, so that the whole main list shows in one picture.
@Config(qualifiers = "w400dp-h2000dp")
class AppStart {

    @Test
    fun start() {
        val (activity, service) = startApp()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/main.png").apply { parentFile?.mkdirs() }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started: ${activity.javaClass.simpleName} and ${service.get().javaClass.simpleName}; screen in $file")
    }

    companion object {
        /** The system's part: the service created and connected, the launcher's activity resumed. */
        fun startApp(): Pair<MainActivity, ServiceController<WallpaperService>> {
            val service = Robolectric.buildService(WallpaperService::class.java).create()
            service.get().onListenerConnected()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            deliverStartedServices(service)
            return activity to service
        }

        /** Hands the service each intent that the app started it with, then lets the looper run. */
        fun deliverStartedServices(service: ServiceController<WallpaperService>) {
            val app = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>())
            while (true) {
                val intent = app.nextStartedService ?: break
                service.withIntent(intent).startCommand(0, 1)
            }
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
