/*
 * Drives the main screen under Robolectric with Compose test finders, each test starting from
 * MainActivity as the compose rule launches it, after the `phone` resource has set the maker to
 * "xiaomi" and installed the Spotify and VLC packages. The RuleChain fixes the order: phone runs
 * outside the activity rule, so the first composition already sees the faked maker and packages.
 * Helpers turn string ids into node finders, capture the next activity the app starts, and press
 * back through the dispatcher. Assertions then read intents, broadcasts, shared preferences, the
 * clipboard and MainViewModel.
 */
package com.drameno.spotifywallpaper

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.drameno.spotifywallpaper.service.WallpaperService
import com.drameno.spotifywallpaper.viewmodel.MainViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers

/** The main screen and the screens it opens, each test from the app's start as the launcher starts it. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w400dp-h2000dp")
class MainScreenTest {

    /**
     * A getter, so each use fetches the application of the current test's Robolectric environment.
     */
    private val app: Application get() = ApplicationProvider.getApplicationContext()
    /**
     * Read when the test instance is built, before `phone` overwrites it, so after() can put the
     * device's own value back.
     */
    private val maker = Build.MANUFACTURER

    /** Before the launch: a listed maker, Spotify and VLC installed; the maker restored after. */
    private val phone = object : ExternalResource() {
        override fun before() {
            // Called first, ahead of the maker change, the package installs and the activity's
            // launch.
            resetViewModelFactory()
            // MANUFACTURER is a static final field, so it is written through reflection; "xiaomi"
            // makes the auto-start row appear, as autoStartRowOnListedMakersOnly checks.
            ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "xiaomi")
            listOf("com.spotify.music", "org.videolan.vlc").forEach {
                // A PackageInfo carrying only the package name is enough for the shadow package
                // manager to report the app as installed; the Spotify tile and the VLC entry used
                // below rely on it.
                shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = it })
            }
        }

        // Also undoes the "google" value that autoStartRowOnListedMakersOnly sets partway through.
        override fun after() = ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", maker)
    }
    /**
     * Launches MainActivity for every test; the chain below decides when.
     */
    private val rule = createAndroidComposeRule<MainActivity>()

    /**
     * phone is the outer rule: its before() finishes before the activity launches, and its after()
     * runs once the activity rule has torn down.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(phone).around(rule)

    private fun s(id: Int) = app.getString(id)
    private fun text(id: Int) = rule.onNodeWithText(s(id))
    /** Taps a plain text inside a clickable row, so the touch lands on the row itself. */
    private fun tapText(id: Int) = rule.onNodeWithText(s(id), useUnmergedTree = true).performClick()
    /**
     * Sent through the OnBackPressedDispatcher on the UI thread, so the app's own back handling
     * closes sub-screens and the menu as a real back press would; waitForIdle lets recomposition
     * settle before the next assertion.
     */
    private fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }
    /**
     * The Requirements header marks the main screen, since the sub-screens opened here hide it.
     */
    private fun assertOnMain() = text(R.string.requirements).assertIsDisplayed()

    /** The activity that [action] starts, any launch before it set aside. */
    private fun started(action: () -> Unit): Intent {
        // Clearing first keeps a launch made at start-up or by an earlier step from being taken
        // for the one [action] causes; checkNotNull fails the test if nothing was started.
        shadowOf(app).clearNextStartedActivities()
        action()
        rule.waitForIdle()
        return checkNotNull(shadowOf(app).nextStartedActivity) { "no activity started" }
    }
    /**
     * An email intent must be ACTION_SENDTO with a bare mailto: URI and exactly one recipient, the
     * support address; single() fails on zero or several.
     */
    private fun assertMail(intent: Intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.action)
        assertEquals("mailto:", intent.dataString)
        assertEquals(s(R.string.support_email), intent.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
    }
    /**
     * Several rows carry the same customize text, so the link is picked by the row title among its
     * ancestors.
     */
    private fun moreInfoOf(rowTitle: Int) =
        rule.onNode(hasText(s(R.string.customize)) and hasAnyAncestor(hasText(s(rowTitle))))
    /**
     * Seeing how_to_use confirms the menu opened.
     */
    private fun openMenu() {
        rule.onNodeWithContentDescription("arrow up").performClick()
        text(R.string.how_to_use).assertIsDisplayed()
    }
    /**
     * Read on each access, so the values asserted are those written during the test.
     */
    private val prefs get() = app.getSharedPreferences("spotify.wallpaper.preferences", Context.MODE_PRIVATE)

    @Test
    fun mainShowsItsFourNumberedSections() {
        // Each section shows its 1-based number and its title on one node; for example index 0
        // must match "1" together with Requirements.
        listOf(R.string.requirements, R.string.enable_music_service, R.string.select_player, R.string.customize_wallpaper)
            .forEachIndexed { i, id -> rule.onNode(hasText("${i + 1}") and hasText(s(id))).assertIsDisplayed() }
    }

    @Test
    fun requirementsHeaderShutsAndOpensTheRows() {
        text(R.string.guarantee_notification_access).assertIsDisplayed()
        text(R.string.requirements).performClick()
        text(R.string.guarantee_notification_access).assertDoesNotExist()
        text(R.string.media_access).assertDoesNotExist()
        text(R.string.requirements).performClick()
        text(R.string.guarantee_notification_access).assertIsDisplayed()
        text(R.string.media_access).assertIsDisplayed()
    }

    @Test
    fun notificationRowOpensItsInfoScreenAndTheListenerSettings() {
        // The customize link opens the notification info screen, which hides the main list;
        // tapping the row's text instead starts the system's listener settings.
        moreInfoOf(R.string.guarantee_notification_access).performClick()
        text(R.string.require_notification).assertIsDisplayed()
        text(R.string.guarantee_notification_access).assertIsDisplayed()
        text(R.string.requirements).assertDoesNotExist()
        back()
        assertOnMain()

        val settings = started { tapText(R.string.tap_open_settings) }
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.action)
    }

    @Test
    fun mediaRowAsksStorageAndOpensAppSettings() {
        // Tapping the grant text requests the storage permission; Robolectric records the request
        // on the activity's shadow instead of showing a dialog.
        tapText(R.string.tap_to_grant_access)
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertTrue(Manifest.permission.READ_EXTERNAL_STORAGE in request.requestedPermissions)

        // Here the row's customize link opens this app's details page in the system settings,
        // addressed by a package: URI.
        val details = started { moreInfoOf(R.string.media_access).performClick() }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.action)
        assertEquals("package:com.drameno.spotifywallpaper", details.dataString)
    }

    @Test
    fun serviceCardGoProRowOpensPurchases() {
        tapText(R.string.go_pro)
        text(R.string.check_internet).assertIsDisplayed()
        text(R.string.requirements).assertDoesNotExist()
    }

    @Test
    fun topBarButtonOpensMenuAndBackShutsIt() {
        text(R.string.how_to_use).assertIsNotDisplayed()
        openMenu()
        back()
        text(R.string.how_to_use).assertIsNotDisplayed()
        assertOnMain()
        // Back with the menu open closes only the menu; the activity must keep running.
        assertFalse(rule.activity.isFinishing)
    }

    @Test
    fun playerTileSavesThePlayerAndTellsTheService() {
        // Old broadcasts are cleared so that single() below sees only what the tile sends.
        shadowOf(app).clearBroadcastIntents()
        rule.onNodeWithText("Spotify").performClick()
        rule.waitForIdle()

        // The chosen player's package goes under package.player, and only.one.player is set to
        // true.
        assertEquals("com.spotify.music", prefs.getString("package.player", null))
        assertTrue(prefs.getBoolean("only.one.player", false))
        // The service is told by one broadcast with ACTION_PLAYER_SELECTED, the service category
        // and the package extra; single() fails if it was sent zero or several times.
        val told = shadowOf(app).broadcastIntents.single { it.action == WallpaperService.ACTION_PLAYER_SELECTED }
        assertTrue(told.hasCategory("lst.wallpaper.service.intent.category"))
        assertEquals("com.spotify.music", told.getStringExtra(WallpaperService.EXTRA_PACKAGE))
    }

    @Test
    fun otherTileOpensOtherAppsToPickAndRequest() {
        // Targets the scrollable nested inside another scrollable and scrolls it until the Other
        // tile is composed.
        rule.onNode(hasScrollToNodeAction() and hasAnyAncestor(hasScrollToNodeAction()))
            .performScrollToNode(hasText(s(R.string.other)))
        text(R.string.other).performClick()
        text(R.string.select_music_app).assertIsDisplayed()

        rule.onNodeWithText("VLC").performClick()
        rule.waitForIdle()
        // Picking VLC stores its package under other.package; the request button then starts a
        // support email.
        assertEquals("org.videolan.vlc", prefs.getString("other.package", null))
        assertMail(started { text(R.string.request_app).performClick() })

        back()
        assertOnMain()
    }

    @Test
    fun floatingButtonFinishesTheActivity() {
        val activity = rule.activity
        // Matches a node with no text, no content description and no toggle state, which sets
        // aside text rows and the switch.
        val fab = SemanticsMatcher("the floating button") {
            SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config &&
                SemanticsProperties.ToggleableState !in it.config
        }
        // Clickable and outside any scrollable, so the matcher does not match nodes in the list.
        rule.onNode(fab and hasClickAction() and !hasAnyAncestor(hasScrollToNodeAction())).performClick()
        rule.waitForIdle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun menuEntriesStartTheirIntents() {
        openMenu()
        val howTo = started { text(R.string.how_to_use).performClick() }
        assertEquals(Intent.ACTION_VIEW, howTo.action)
        assertEquals(s(R.string.url_how_to_use), howTo.dataString)

        val rate = started { text(R.string.rate_app).performClick() }
        assertEquals(Intent.ACTION_VIEW, rate.action)
        // Rating opens the store page through the market: scheme with this package id.
        assertEquals("market://details?id=com.drameno.spotifywallpaper", rate.dataString)

        assertMail(started { text(R.string.send_feedback).performClick() })

        val share = started { text(R.string.share).performClick() }
        // Sharing wraps an ACTION_SEND intent in a chooser; the inner intent comes from
        // EXTRA_INTENT, and its text must end with the package name.
        assertEquals(Intent.ACTION_CHOOSER, share.action)
        @Suppress("DEPRECATION")
        val sent = share.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("com.drameno.spotifywallpaper"))
    }

    @Test
    fun menuAboutShowsVersionAndSupport() {
        openMenu()
        text(R.string.about).performClick()
        // The version line is the app_version label, one space, then the version name.
        rule.onNodeWithText("${s(R.string.app_version)} 1.0.24").assertIsDisplayed()
        assertMail(started { text(R.string.support).performClick() })
        back()
        assertOnMain()
    }

    @Test
    fun autoStartRowOnListedMakersOnly() {
        tapText(R.string.very_important)
        text(R.string.some_brands_like).assertIsDisplayed()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(s(R.string.copy)))
        text(R.string.copy).performClick()
        // primaryClip!! fails the test if copying put nothing on the clipboard.
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals(s(R.string.dont_kill_url), clip.getItemAt(0).text.toString())
        back()
        assertOnMain()
        text(R.string.enable_auto_start).assertIsDisplayed()

        // Another maker: a fresh start shows no auto-start row.
        rule.activityRule.scenario.close()
        // With the first activity closed, a maker outside the list is set before the new launch,
        // so the fresh activity reads it; phone's after() restores the real value.
        ReflectionHelpers.setStaticField(Build::class.java, "MANUFACTURER", "google")
        ActivityScenario.launch(MainActivity::class.java).use {
            // Idling the main looper runs the pending start-up work before the checks.
            shadowOf(Looper.getMainLooper()).idle()
            assertOnMain()
            text(R.string.guarantee_notification_access).assertIsDisplayed()
            text(R.string.enable_auto_start).assertDoesNotExist()
        }
    }

    @Test
    fun serviceSwitchSendsTheSwitchAndShowsTheServiceAnswer() {
        // The system's part, as AppStart does it: the service created, connected and handed its intents.
        val service = Robolectric.buildService(WallpaperService::class.java).create()
        // Called as the system does once the listener is bound.
        service.get().onListenerConnected()
        // Hands the service the intents the launched activity sent it, so its start commands have
        // run before the switch is used.
        AppStart.deliverStartedServices(service)
        // The first toggleable node is the service switch, off at start.
        val switch = rule.onAllNodes(isToggleable())[0]
        switch.assertIsOff()

        shadowOf(app).clearBroadcastIntents()
        switch.performClick()
        rule.waitForIdle()
        // Flipping it broadcasts lst.switch.service; afterwards the switch reads on and the view
        // model's wallpaperServiceStatus is true.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "lst.switch.service" })
        switch.assertIsOn()
        assertTrue(rule.activity.viewModels().wallpaperServiceStatus.value)
    }

    /**
     * Asking a ViewModelProvider on the same activity returns the MainViewModel the screen already
     * uses, not a new one.
     */
    private fun MainActivity.viewModels() = ViewModelProvider(this)[MainViewModel::class.java]
}
