/*
 * Stores the app's settings and purchase tokens in a single private SharedPreferences file. Each
 * setting has a fixed key string, a save method that writes it, and usually a getter that returns
 * a default when nothing was stored yet. Every save writes through edit().apply(), so the new
 * value is visible to reads at once and reaches disk in the background. Callers need no setup
 * beyond a Context, because the preferences are opened when the object is built.
 */
package com.drameno.spotifywallpaper.utils

import android.content.Context
import android.content.SharedPreferences

class PreferenceManager(context: Context) {

    /**
     * Name of the preferences file, not a setting key; every key below lives inside this one file.
     */
    private val prefNameKey = "spotify.wallpaper.preferences"
    private val onlyOnePlayerKey = "only.one.player"
    private val packagePlayerKey = "package.player"
    private val serviceEnabledByUserKey = "service.enabled.by.user"
    private val changeLockScreenKey = "change.lock.screen"
    private val keepWallpaperKey = "keep.wallpaper"
    private val otherPackageKey = "other.package"
    private val isProKey = "is.pro"
    private val grayEnabledKey = "gray.enabled"
    private val blurEnabledKey = "blur.enabled"
    private val firstPlayerKey = "first.player"
    private val styleSelectedKey = "style.selected"
    private val cornerRadiusKey = "corner.radius"
    private val blurRadiusKey = "blur.radius"
    private val useMaterialColorsKey = "use.material.colors"
    private val forceMaterialYouKey = "force.material.you"
    private val showIntroKey = "show.intro"
    private val showMusicInfoKey = "show.music.info"

    /**
     * Opened once per instance. The framework hands back the same SharedPreferences object for the
     * same file name, so separate PreferenceManager instances in one process see each other's
     * writes.
     */
    private val pref: SharedPreferences = context.getSharedPreferences(prefNameKey, Context.MODE_PRIVATE)

    fun saveShowIntro(show: Boolean) {
        // apply() updates the in-memory copy right away and writes to disk asynchronously, so a
        // getShowIntro() call straight after returns the new value.
        pref.edit().putBoolean(showIntroKey, show).apply()
    }

    /**
     * Defaults to true, so the intro counts as pending until saveShowIntro(false) has been stored.
     */
    fun getShowIntro(): Boolean = pref.getBoolean(showIntroKey, true)

    fun saveBlurRadius(radius: Int) {
        pref.edit().putInt(blurRadiusKey, radius).apply()
    }

    /**
     * Returns 10 if no blur radius has been saved.
     */
    fun getBlurRadius(): Int = pref.getInt(blurRadiusKey, 10)

    fun saveUseMaterialColors(use: Boolean) {
        pref.edit().putBoolean(useMaterialColorsKey, use).apply()
    }

    fun saveIndexStyle(index: Int) {
        pref.edit().putInt(styleSelectedKey, index).apply()
    }

    fun getIndexStyle(): Int = pref.getInt(styleSelectedKey, 0)

    //Used to read and restore if the user is purchased or not
    fun savePurchaseSku(skuId: String, purchaseToken: String) {
        // The SKU id itself is used as the key, so tokens share one namespace with the setting
        // keys above. An skuId equal to one of those keys would overwrite that setting.
        pref.edit().putString(skuId, purchaseToken).apply()
    }

    /**
     * Returns the stored token for that SKU, or the default "" when none was saved.
     */
    fun getPurchaseSku(sku: String) = pref.getString(sku, "")

    fun saveOnlyOnePlayer(onlyPlayer: Boolean) {
        pref.edit().putBoolean(onlyOnePlayerKey, onlyPlayer).apply()
    }

    fun getOnlyOnePlayer(): Boolean = pref.getBoolean(onlyOnePlayerKey, false)

    fun saveFirstPlayerSelected(first: Boolean) {
        pref.edit().putBoolean(firstPlayerKey, first).apply()
    }

    fun savePackagePlayerSelected(item: String) {
        pref.edit().putString(packagePlayerKey, item).apply()
    }

    /**
     * getString returns a nullable String; toString() turns it into the non-null return type, and
     * an unset key yields the default "".
     */
    fun getPackagePlayerSelected(): String = pref.getString(packagePlayerKey, "").toString()

    fun saveServiceEnablesByUser(enabled: Boolean) {
        pref.edit().putBoolean(serviceEnabledByUserKey, enabled).apply()
    }

    fun readServiceEnablesByUser(): Boolean = pref.getBoolean(serviceEnabledByUserKey, false)

    fun readBlurEnabled(): Boolean = pref.getBoolean(blurEnabledKey, false)
    fun readGrayEnabled(): Boolean = pref.getBoolean(grayEnabledKey, false)

    fun saveGrayEnabled(value: Boolean) {
        pref.edit().putBoolean(grayEnabledKey, value).apply()
    }

    fun saveBlurEnabled(value: Boolean) {
        pref.edit().putBoolean(blurEnabledKey, value).apply()
    }

    fun saveIsPro(value: Boolean) {
        pref.edit().putBoolean(isProKey, value).apply()
    }

    /**
     * Stays false until saveIsPro(true) has been called, which is independent of any token stored
     * by savePurchaseSku.
     */
    fun readIsPro(): Boolean = pref.getBoolean(isProKey, false)

    fun saveOtherPackage(value: String) {
        pref.edit().putString(otherPackageKey, value).apply()
    }

    fun getOtherPackageSelected(): String = pref.getString(otherPackageKey, "").toString()

    fun readChangeLockScreen(): Boolean = pref.getBoolean(changeLockScreenKey, false)

    fun saveChangeLockScreen(value: Boolean) {
        pref.edit().putBoolean(changeLockScreenKey, value).apply()
    }

    fun readKeepWallpaper(): Boolean = pref.getBoolean(keepWallpaperKey, false)

    fun saveKeepWallpaper(value: Boolean) {
        pref.edit().putBoolean(keepWallpaperKey, value).apply()
    }
}
