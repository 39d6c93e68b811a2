/*
 * Holds the main screen's UI state as Compose state, loaded from PreferenceManager when the view
 * model is created. Most setters update the state, persist it, and then broadcast the change to
 * WallpaperService, so the screen, stored settings and running service stay in step. Billing
 * results arrive through setProducts, setProcessingStatus and savePurchaseSku, which rebuild the
 * price list, the purchase map and the pro flag. The remaining actions open system settings, web
 * pages, email, the clipboard or the store listing through the application context, so no Activity
 * reference is held.
 */
package com.drameno.spotifywallpaper.viewmodel

import android.app.Application
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toLowerCase
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.android.billingclient.api.SkuDetails
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.billing.BillingClientWrapper
import com.drameno.spotifywallpaper.extensions.composeEmail
import com.drameno.spotifywallpaper.extensions.installFromPlayStore
import com.drameno.spotifywallpaper.extensions.openAppSettings
import com.drameno.spotifywallpaper.extensions.openNotificationSettings
import com.drameno.spotifywallpaper.extensions.openWebPage
import com.drameno.spotifywallpaper.extensions.shareApp
import com.drameno.spotifywallpaper.service.WallpaperService
import com.drameno.spotifywallpaper.utils.NotificationListenerPermissionCheckTool
import com.drameno.spotifywallpaper.utils.PreferenceManager
import com.drameno.spotifywallpaper.utils.Utils
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * As an AndroidViewModel it gets the Application instead of an Activity, so it can outlive
 * configuration changes without keeping a screen alive.
 */
class MainViewModel(application: Application): AndroidViewModel(application){

    /**
     * Filled only by loadOtherAppInstalled and stays empty until that job finishes.
     */
    val otherPackageInstalled = mutableStateOf(emptyList<String>())
    val otherAppsNameInstalled = mutableStateOf(emptyList<String>())
    val isGrantedNotificationPermission = mutableStateOf(false)
    val isDangerousManufacturer = mutableStateOf(false)
    val wallpaperServiceStatus = mutableStateOf(false)
    val packagesInstalled = mutableStateOf(emptyList<String>())
    val packagePlayerSelected = mutableStateOf("")
    val otherPackage = mutableStateOf("")
    val changeLockScreen = mutableStateOf(false)
    val keepWallpaper = mutableStateOf(false)
    private val preferenceManager = PreferenceManager(application)
    val onlyOnePlayer = mutableStateOf(false)
    val blurEnabled = mutableStateOf(false)
    val grayEnabled = mutableStateOf(false)
    /**
     * The default of 5 lasts only until readBlurAndGray in init replaces it with the stored
     * radius.
     */
    val blurRadius = mutableStateOf(5)
    val screenToShow = mutableStateOf(0)
    val billingStatus = mutableStateOf<BillingClientWrapper.BillingStatus>(BillingClientWrapper.BillingStatus.NOTHING)
    val skuProducts = mutableStateOf<List<SkuDetails>?>(null)
    /**
     * Starts as a single " - " placeholder, and setProducts keeps that placeholder as the last
     * entry.
     */
    val skuPrices = mutableStateOf(listOf(" - "))
    val mapPurchases: MutableState<Map<String, String>> = mutableStateOf(emptyMap())
    /**
     * This is LiveData rather than Compose state, so it must be observed with a lifecycle owner,
     * and setting value through setBuySkuDetails must happen on the main thread.
     */
    val buySkuDetails : MutableLiveData<SkuDetails?> = MutableLiveData(null)
    val showSnackText = mutableStateOf<String?>(null)

    /**
     * Every step here runs synchronously except checkDangerousManufacturer, which is launched.
     * onlyOnePlayer and packagesInstalled are not loaded here, so they keep their defaults until
     * they are set.
     */
    init {
        checkNotificationPermission()
        checkDangerousManufacturer()
        readPackagePlayerSelected()
        createMapPurchases()
        readBlurAndGray()
    }

    /**
     * Maps each SKU id from R.array.sku_list to its saved purchase token, storing "" for an
     * unpurchased SKU because of orEmpty. Duplicate ids in the array collapse into one key.
     */
    private fun createMapPurchases(){
        val application = getApplication<Application>()
        val skuArray = application.resources.getStringArray(R.array.sku_list)
        val mutableMapPurchases = mutableMapOf<String, String>()
        skuArray.forEach {
            mutableMapPurchases[it] =
                preferenceManager.getPurchaseSku(it).orEmpty()
        }
        mapPurchases.value = mutableMapPurchases
    }

    fun setScreenToShow(screen: Int){
        screenToShow.value = screen
    }

    private fun readBlurAndGray(){
        blurEnabled.value = preferenceManager.readBlurEnabled()
        grayEnabled.value = preferenceManager.readGrayEnabled()
        blurRadius.value = preferenceManager.getBlurRadius()
        changeLockScreen.value = preferenceManager.readChangeLockScreen()
        keepWallpaper.value = preferenceManager.readKeepWallpaper()
    }

    /**
     * The slider float is truncated, so 7.9 becomes 7. The radius is persisted only when
     * saveBlurEnabled runs.
     */
    fun setBlurRadius(value: Float){
        blurRadius.value = value.toInt()
    }

    private fun readPackagePlayerSelected(){
        packagePlayerSelected.value = preferenceManager.getPackagePlayerSelected()
        otherPackage.value = preferenceManager.getOtherPackageSelected()
    }

    fun checkNotificationPermission(){
        val application = getApplication<Application>()
        isGrantedNotificationPermission.value = NotificationListenerPermissionCheckTool.isGrantedNotificationListenerPermission(application)
    }

    fun checkAppInstalled(){
        val application = getApplication<Application>()
        packagesInstalled.value = Utils.getAppsInstalled(application)
    }

    /**
     * viewModelScope runs on the main dispatcher, so the state write is safe for Compose. The
     * check is an exact match between the lower-cased Build.MANUFACTURER and the array entries, so
     * those entries must already be lower case. init ignores the returned Job.
     */
    private fun checkDangerousManufacturer(): Job{
        return viewModelScope.launch {
            // check compatibility
            val application = getApplication<Application>()
            val dangerousManufacturers =
                application.resources.getStringArray(R.array.manufacturer_names)
            val manufacturer = Build.MANUFACTURER.toLowerCase(Locale.current)
            isDangerousManufacturer.value = manufacturer in dangerousManufacturers
        }
    }

    fun openNotificationSettings(){
        val application = getApplication<Application>()
        application.openNotificationSettings()
    }

    fun openAppInfo(){
        val application = getApplication<Application>()
        application.openAppSettings()
    }

    fun setServiceStatus(state: Boolean){
        wallpaperServiceStatus.value = state
    }

    fun setPlayerPackageSelected(packageName: String){
        preferenceManager.savePackagePlayerSelected(packageName)
        packagePlayerSelected.value = packageName
    }

    /**
     * Passing sendBroadcast = false updates the state and preferences without notifying the
     * service. The broadcast reads packagePlayerSelected, so call setPlayerPackageSelected first
     * if the player changes too.
     */
    fun saveOnlyOnePlayer(value: Boolean, sendBroadcast: Boolean = true){
        onlyOnePlayer.value = value
        preferenceManager.saveOnlyOnePlayer(value)
        if(sendBroadcast)
            WallpaperService.sendOnPlayerSelected(getApplication<Application>(), value, packagePlayerSelected.value)
    }

    fun saveBlurEnabled(value: Boolean){
        blurEnabled.value = value
        preferenceManager.saveBlurEnabled(value)
        // The radius is saved and sent together with the flag, so both the service and the next
        // launch get the radius chosen on the slider.
        preferenceManager.saveBlurRadius(blurRadius.value)
        WallpaperService.sendBlurEnabled(getApplication<Application>(), value, blurRadius.value)
    }

    /**
     * An empty list keeps the previous skuProducts but resets prices to [" - "]. For prices $1 and
     * $2, add(0) gives ["$1"," - "], then add(1) gives ["$1","$2"," - "], so each price shares the
     * index of its SkuDetails.
     */
    fun setProducts(products: List<SkuDetails>){
        if(products.isNotEmpty())
            skuProducts.value = products
        val productPrices = mutableListOf(" - ")
        for ((index, details) in products.withIndex()){
            val price = details.price
            productPrices.add(index, price)
        }
        skuPrices.value = productPrices
    }

    fun setBuySkuDetails(skuDetails: SkuDetails?){
        Log.i("main viewModel", "setbuy sku details $skuDetails")
        buySkuDetails.value = skuDetails
    }

    /**
     * Returns null only when there are no products. A non-empty list with an out-of-range index
     * throws IndexOutOfBoundsException.
     */
    fun getSkuDetails(index: Int): SkuDetails?{
        skuProducts.value?.let {
            if(it.isNotEmpty())
                return it[index]
        }
        return null
    }

    fun setProcessingStatus(status: BillingClientWrapper.BillingStatus){
        billingStatus.value = status
    }

    /**
     * A blank token means the SKU is not owned. The isPro flag follows this call's token only, so
     * saving a blank token for one SKU clears it regardless of the other entries in mapPurchases.
     */
    fun savePurchaseSku(skuId: String, purchaseToken: String): Job{
        return viewModelScope.launch {
            Log.i(
                "ViewModel",
                "save purchase isPro: ${purchaseToken.isNotBlank()} $skuId"
            )
            preferenceManager.savePurchaseSku(skuId, purchaseToken)
            preferenceManager.saveIsPro(purchaseToken.isNotBlank())
            // A new map is assigned instead of changing the current one in place, because Compose
            // state only notifies readers when it receives a different value.
            val mutableMap = mapPurchases.value.toMutableMap()
            mutableMap[skuId] = purchaseToken
            mapPurchases.value = mutableMap
            val app = getApplication<Application>()
            WallpaperService.sendProEnabled(app, purchaseToken.isNotBlank())
        }
    }

    fun setShowSnack(value: String?){
        showSnackText.value = value
    }

    fun saveGrayScaleEnabled(value: Boolean){
        grayEnabled.value = value
        preferenceManager.saveGrayEnabled(value)
        WallpaperService.sendGrayEnabled(getApplication<Application>(), value)
    }

    fun openHowToUse(){
        openUrl(R.string.url_how_to_use)
    }

    /**
     * urlId must be a string resource id. getString throws Resources.NotFoundException for any
     * other id.
     */
    fun openUrl(urlId: Int){
        val application = getApplication<Application>()
        val url = application.resources.getString(urlId)
        application.openWebPage(url)
    }

    /**
     * sendRequestSupportApp reuses this method with a different subject. Callers that pass no
     * title get the support subject.
     */
    fun sendSupportEmail(title: String = "Support Music Widget"){
        val application = getApplication<Application>()
        val email = application.resources.getString(R.string.support_email)
        application.composeEmail(email, title)
    }

    fun openRateApp(){
        val context = getApplication<Application>()
        // Points to the fixed package id, not to the running application's packageName.
        context.installFromPlayStore("com.drameno.spotifywallpaper")
    }

    fun shareApp(){
        getApplication<Application>().shareApp()
    }

    fun copyDontKillAppUrl(){
        val context = getApplication<Application>()
        // The CLIPBOARD_SERVICE system service is cast directly to ClipboardManager.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText(
            "Don't kill my app url",
            context.resources.getString(R.string.dont_kill_url)
        )
        Log.i("Main viewmodel", "Copy to clipboard")
        clipboard.setPrimaryClip(clip)
    }

    fun sendRequestSupportApp(){
        sendSupportEmail("Request compatible application")
    }

    fun setAnotherPackage(pack: String){
        otherPackage.value = pack
        preferenceManager.saveOtherPackage(pack)
        // The current onlyOnePlayer value is sent with the package, so the service receives both
        // settings in one broadcast.
        WallpaperService.sendAnotherPackageSelected(getApplication<Application>(), onlyOnePlayer.value, pack)
    }

    fun loadOtherAppInstalled(): Job{
        // Indexing [0] and [1] throws if Utils returns fewer than two lists. The two assignments
        // happen one after the other on the main thread.
        return viewModelScope.launch {
            // index 0 holds package names, index 1 the matching app names
            val otherAppsInstalled = Utils.getOtherAppsInstalled(getApplication<Application>())
            otherPackageInstalled.value = otherAppsInstalled[0]
            otherAppsNameInstalled.value = otherAppsInstalled[1]
        }
    }

    /**
     * Follows the same order as the other save methods: state first, then the preference, then the
     * broadcast.
     */
    fun saveChangeLockScreen(value: Boolean){
        changeLockScreen.value = value
        preferenceManager.saveChangeLockScreen(value)
        WallpaperService.sendChangeLockScreen(getApplication<Application>(), value)
    }

    /**
     * The stored value is read back into keepWallpaper by readBlurAndGray at the next start.
     */
    fun saveKeepWallpaper(value: Boolean){
        keepWallpaper.value = value
        preferenceManager.saveKeepWallpaper(value)
        WallpaperService.sendKeepWallpaper(getApplication<Application>(), value)
    }
}
