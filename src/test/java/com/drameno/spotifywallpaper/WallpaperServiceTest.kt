/*
 * Robolectric tests drive WallpaperService along the system's path: the user's switch is saved,
 * the service is created and told its notification listener is connected, and then player sessions
 * are registered with the shadow MediaSessionManager and their callbacks are fired. Settings reach
 * the service through its static send helpers. Its status answers come back as broadcasts, which
 * the receiver registered in setUp collects into statuses. Results are read from the shadow
 * WallpaperManager, and after each step idle() runs the queued main-looper work so that posted
 * callbacks land before the asserts. The last two tests call ImageUtils directly.
 */
package com.drameno.spotifywallpaper

import android.Manifest
import android.app.Application
import android.app.WallpaperManager
import android.app.WallpaperManager.FLAG_LOCK
import android.app.WallpaperManager.FLAG_SYSTEM
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drameno.spotifywallpaper.service.WallpaperService
import com.drameno.spotifywallpaper.utils.ImageUtils
import com.drameno.spotifywallpaper.utils.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWallpaperManager

/**
 * The service as the system runs it: created, connected as a notification listener, told the settings the
 * way the app tells them, fed a player's media session through Robolectric's media shadows.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [WallpaperServiceTest.WallpapersWithDrawable::class])
class WallpaperServiceTest {

    /**
     * Robolectric's ShadowWallpaperManager keeps what is set but leaves getDrawable() to the platform, which
     * returns null here; on the phone it is the current home wallpaper, readable with READ_EXTERNAL_STORAGE.
     */
    @Implements(WallpaperManager::class)
    class WallpapersWithDrawable : ShadowWallpaperManager() {
        /**
         * Without READ_EXTERNAL_STORAGE this throws SecurityException; with it, the stored home
         * bitmap is wrapped in a BitmapDrawable, or null is returned if no home bitmap was ever
         * set.
         */
        @Implementation
        protected fun getDrawable(): Drawable? {
            val app = RuntimeEnvironment.getApplication()
            if (app.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PERMISSION_GRANTED)
                throw SecurityException("READ_EXTERNAL_STORAGE")
            return getBitmap(FLAG_SYSTEM)?.let { BitmapDrawable(app.resources, it) }
        }
    }

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val player = "com.spotify.music"
    /**
     * An 8x8 all-green picture set as the user's own wallpaper in setUp; restores and ignored
     * tracks are checked against it.
     */
    private val userWallpaper = picture(8, 8, Color.GREEN, Color.GREEN)
    /**
     * 40x20 with red in columns 0 to 19 and blue in columns 20 to 39; the tests check its width,
     * halving, colour border and crop.
     */
    private val art = picture(40, 20, Color.RED, Color.BLUE)
    /**
     * One entry per status broadcast received: the boolean extra, or null when the extra is
     * absent.
     */
    private val statuses = mutableListOf<Boolean?>()

    /**
     * The shadow is fetched again on each read, so the getters below always see the latest stored
     * bitmaps.
     */
    private val wallpapers get() = shadowOf(WallpaperManager.getInstance(app))
    private val home get() = wallpapers.getBitmap(FLAG_SYSTEM)
    private val lock get() = wallpapers.getBitmap(FLAG_LOCK)

    @Before
    fun setUp() {
        // Granted before anything reads the current wallpaper, so the shadow's getDrawable does
        // not throw.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        // The later lock-screen test expects this picture to remain on the lock screen, so here it
        // is the starting home and lock wallpaper.
        WallpaperManager.getInstance(app).setBitmap(userWallpaper)
        // The activity's receiver for the service's answers.
        app.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                val extra = "extra.wallpaper.service.status"
                // hasExtra keeps a missing status distinct from false.
                statuses += if (intent.hasExtra(extra)) intent.getBooleanExtra(extra, false) else null
            }
        }, IntentFilter("lst.response.status.service").apply { addCategory(CATEGORY) })
    }

    /** Left half [left], right half [right]. */
    private fun picture(w: Int, h: Int, left: Int, right: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
            // The split is at w / 2, so for w = 40 columns 0 to 19 are left; for w = 1, w / 2 is 0
            // and every pixel takes right.
            for (x in 0 until w) for (y in 0 until h) setPixel(x, y, if (x < w / 2) left else right)
        }

    /**
     * Broadcasts and media callbacks are delivered through the main looper, so the asserts depend
     * on this running first.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The system's part; [enabled] as the user left the service switch. */
    private fun startService(enabled: Boolean = true): ServiceController<WallpaperService> {
        // Saved before create() so the service starts with the switch as the user left it.
        PreferenceManager(app).saveServiceEnablesByUser(enabled)
        val service = Robolectric.buildService(WallpaperService::class.java).create()
        // Robolectric does not bind the service as a listener, so the connect callback is made by
        // hand.
        service.get().onListenerConnected()
        idle()
        return service
    }

    private val sessions get() = shadowOf(app.getSystemService(MediaSessionManager::class.java))

    /** A player's session becoming active. */
    private fun session(pkg: String = player): MediaController =
        MediaSession(app, pkg).controller.also {
            // The one-player tests rely on this package being what the controller reports as its
            // player.
            shadowOf(it).setPackageName(pkg)
            // Registered as an active session, so listeners on the session manager see it.
            sessions.addController(it)
            idle()
        }

    /** A new track with [cover] as its album art. */
    private fun MediaController.play(cover: Bitmap) {
        // Fires the metadata callbacks the service has registered on this controller.
        shadowOf(this).executeOnMetadataChanged(
            MediaMetadata.Builder().putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, cover).build())
        idle()
    }

    private fun send(action: String) = app.sendBroadcast(Intent(action).addCategory(CATEGORY)).also { idle() }

    /**
     * Reads the stored key straight from the preference file; the default false means that a
     * missing key counts as off.
     */
    private fun savedEnabled() = app.getSharedPreferences("spotify.wallpaper.preferences", Context.MODE_PRIVATE)
        .getBoolean("service.enabled.by.user", false)

    /**
     * Row-major: the pixel at (x, y) is at index y * width + x.
     */
    private fun pixels(b: Bitmap) = IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }

    @Test
    fun homeWallpaperBecomesChosenPlayersArt() {
        PreferenceManager(app).run { saveOnlyOnePlayer(true); savePackagePlayerSelected(player) }
        startService()
        session().play(art)
        assertTrue(art.sameAs(home))
        // The expected hint keeps the full height of 20 and columns 8 to 40, the rightmost 32 of
        // the art's 40.
        assertEquals(Rect(8, 0, 40, 20), wallpapers.getVisibleCropHint(FLAG_SYSTEM))
    }

    @Test
    fun grayscaleGivesEqualRedGreenBlue() {
        startService()
        WallpaperService.sendGrayEnabled(app, true)
        idle()
        session().play(art)
        // Width 40 shows grayscale keeps the full size, unlike blur.
        assertEquals(40, home!!.width)
        pixels(home!!).forEach {
            assertTrue(Color.red(it) == Color.green(it) && Color.green(it) == Color.blue(it))
        }
    }

    @Test
    fun blurGivesHalfSizeBlurredPicture() {
        startService()
        WallpaperService.sendBlurEnabled(app, true, 3)
        idle()
        session().play(art)
        val blurred = home!!
        // 40x20 halved gives 20x10.
        assertEquals(20 to 10, blurred.width to blurred.height)
        assertEquals(Color.RED, blurred.getPixel(0, 5))
        assertEquals(Color.BLUE, blurred.getPixel(19, 5))
        // The red/blue border falls at column 10 of the halved picture, so columns 9 and 10 must
        // carry both channels, each strictly between 0 and 255.
        for (x in 9..10) blurred.getPixel(x, 5).let {
            assertTrue("mixed at x=$x", Color.red(it) in 1..254 && Color.blue(it) in 1..254)
        }
    }

    @Test
    fun lockWallpaperIsSetOnlyWhenLockScreenChosen() {
        startService()
        val controller = session()
        WallpaperService.sendChangeLockScreen(app, false)
        idle()
        controller.play(art)
        assertTrue(art.sameAs(home))
        // With the lock screen off, the lock keeps the picture from setUp.
        assertTrue(userWallpaper.sameAs(lock))

        val next = picture(30, 30, Color.YELLOW, Color.CYAN)
        WallpaperService.sendChangeLockScreen(app, true)
        idle()
        // The same session's next track goes to the lock screen once the setting is on.
        controller.play(next)
        assertTrue(next.sameAs(lock))
    }

    @Test
    fun onlyOnePlayerIgnoresOtherPackages() {
        startService()
        WallpaperService.sendOnPlayerSelected(app, true, player)
        idle()
        val chosen = session()
        val other = session("com.other.player")
        other.play(art)
        assertTrue(userWallpaper.sameAs(home))

        // Another app picked on screen 9 replaces the player.
        WallpaperService.sendAnotherPackageSelected(app, true, "com.other.player")
        idle()
        // After the switch, the formerly chosen player is ignored.
        chosen.play(picture(30, 30, Color.YELLOW, Color.CYAN))
        assertTrue(userWallpaper.sameAs(home))
        other.play(art)
        assertTrue(art.sameAs(home))
    }

    @Test
    fun stopRestoresUserWallpaperUnlessKept() {
        startService()
        val stopped = PlaybackState.Builder().setState(PlaybackState.STATE_STOPPED, 0, 1f).build()
        // Three ways a session can end, each of which must bring back the user's wallpaper;
        // "removed" clears every controller.
        val stops = mapOf<String, (MediaController) -> Unit>(
            "stopped" to { shadowOf(it).executeOnPlaybackStateChanged(stopped) },
            "destroyed" to { shadowOf(it).executeOnSessionDestroyed() },
            "removed" to { sessions.clearControllers() })
        for ((name, stop) in stops) {
            // A fresh session for each way, because the previous one has ended.
            val controller = session()
            controller.play(art)
            assertTrue(art.sameAs(home))
            stop(controller)
            idle()
            assertTrue(name, userWallpaper.sameAs(home))
        }

        WallpaperService.sendKeepWallpaper(app, true)
        idle()
        val controller = session()
        controller.play(art)
        shadowOf(controller).executeOnPlaybackStateChanged(stopped)
        idle()
        // With keep on, the art survives a stop.
        assertTrue(art.sameAs(home))
    }

    @Test
    fun switchBroadcastTogglesServiceAndAnswers() {
        startService(enabled = false)
        val controller = session()
        send("lst.switch.service")
        // The service starts disabled, so one switch turns it on and answers true.
        assertEquals(listOf<Boolean?>(true), statuses)
        assertTrue(savedEnabled())
        controller.play(art)
        assertTrue(art.sameAs(home))

        send("lst.switch.service")
        assertEquals(listOf<Boolean?>(true, false), statuses)
        assertFalse(savedEnabled())
        val afterOff = home
        controller.play(picture(30, 30, Color.YELLOW, Color.CYAN))
        session("com.other.player").play(picture(30, 30, Color.YELLOW, Color.CYAN))
        // An identity check: the stored bitmap object is unchanged, so no wallpaper was set while
        // off, by a known or a new session.
        assertSame(afterOff, home)
    }

    @Test
    fun statusRequestIsAnswered() {
        val service = startService(enabled = true)
        // startCommand with flags 0 and start id 1 delivers the status-request action as the
        // system would.
        service.withIntent(Intent(app, WallpaperService::class.java).setAction("lst.send.status.service"))
            .startCommand(0, 1)
        idle()
        assertEquals(listOf<Boolean?>(true), statuses)
    }

    @Test
    fun fastBlurKeepsOriginalBelowRadiusOneAndHandlesTinyImages() {
        // Radius 0 returns the same object untouched.
        assertSame(art, ImageUtils.fastBlur(art, radius = 0))
        // 1 pixel, 2x2 halved to 1 pixel, and an image smaller than the radius.
        for ((source, scale, size) in listOf(
            Triple(picture(1, 1, Color.RED, Color.RED), 0.5f, 1 to 1),
            Triple(picture(2, 2, Color.RED, Color.RED), 0.5f, 1 to 1),
            Triple(picture(6, 4, Color.RED, Color.RED), 1f, 6 to 4))) {
            val blurred = ImageUtils.fastBlur(source, scale, radius = 10)
            assertEquals(size, blurred.width to blurred.height)
            pixels(blurred).forEach { assertEquals(Color.RED, it) }
        }
    }

    @Test
    fun drawableToBitMapRules() {
        assertNull(ImageUtils.drawableToBitMap(null))
        // A non-bitmap drawable yields null.
        assertNull(ImageUtils.drawableToBitMap(ColorDrawable(Color.RED)))
        // A BitmapDrawable gives back its own bitmap object.
        assertSame(art, ImageUtils.drawableToBitMap(BitmapDrawable(app.resources, art)))
    }

    private companion object {
        /**
         * Added both to the receiver's filter and to every broadcast sent here, so the two match.
         */
        const val CATEGORY = "lst.wallpaper.service.intent.category"
    }
}
