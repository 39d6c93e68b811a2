/*
 * Hosts the Compose UI and links it to in-app billing and to the wallpaper service. In onCreate it
 * builds the UI, hands the shared MainViewModel to the billing wrapper, queries products and
 * watches the view model's buySkuDetails to start purchases. After the first successful product
 * query it fetches active purchases from Google Play and reconciles them with the view model's
 * local map of sku to token. While resumed it registers a receiver for the service's status reply,
 * then starts the service to request that status.
 */
package com.drameno.spotifywallpaper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.drameno.spotifywallpaper.billing.BillingClientWrapper
import com.drameno.spotifywallpaper.service.WallpaperService
import com.drameno.spotifywallpaper.ui.screens.App
import com.drameno.spotifywallpaper.ui.theme.SpotifyWallpaperTheme
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class MainActivity : ComponentActivity(), BillingClientWrapper.OnPurchaseListener,
    BillingClientWrapper.OnQueryActivePurchasesListener{

    /**
     * Action codes that the App composable passes back to the activity; the callback in onCreate
     * acts on the switch and close codes.
     */
    companion object{
        const val ACTION_START_SERVICE = 0
        const val ACTION_SWITCH_SERVICE = 1
        const val ACTION_CLOSE_ACTIVITY = 2
        const val ACTION_START_PURCHASE = 5
        const val ACTION_GO_TO_PURCHASES = 6
        const val ACTION_STOP_SERVICE = -1
    }

    /**
     * Lazy, so the wrapper is built at its first use in onCreate, after the activity is created.
     */
    private val billingClientWrapper: BillingClientWrapper by lazy {
        BillingClientWrapper(this)
    }

    /**
     * Null until onCreate assigns it, so the safe calls in receivers and billing callbacks do
     * nothing before then.
     */
    private var _viewModel: MainViewModel? = null
    private val tag = "MainActivity"
    /**
     * Ensures the active purchase sync runs once per activity instance, on the first successful
     * product query, including one that succeeds only after retries.
     */
    var isFirstTime = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // we get the mainViewModel only one time
        val mainViewModel: MainViewModel by viewModels()

        _viewModel = mainViewModel

        setContent {
            SpotifyWallpaperTheme {
                App(mainViewModel = mainViewModel) { action->
                    when(action){
                        ACTION_SWITCH_SERVICE -> {
                            sendSwitchBroadcast()
                        }
                        ACTION_CLOSE_ACTIVITY -> {
                            finish()
                        }
                    }

                }
            }

        }
        billingClientWrapper.setViewModel(mainViewModel)
        // Only the purchase listener is stored; the active purchases listener is passed per call
        // in queryProducts.
        billingClientWrapper.onPurchaseListener = this
        queryProducts()
        observeUserPurchases()
    }

    private fun observeUserPurchases() {
        val buy = _viewModel?.buySkuDetails
        // The observer resets the value to null before launching the flow, so one request starts
        // one purchase; the null it then receives is skipped by the check.
        buy?.observe(this, Observer{ skuDetails ->
            if(skuDetails != null){
                _viewModel?.setBuySkuDetails(null)
                billingClientWrapper.purchase(this, skuDetails)
            }
        })
    }

    /**
     * Only ERROR responses are retried, up to three times: failures raise retryCount to 1, 2 and
     * 3, and a fourth failure stops, giving at most four attempts. A success resets the count.
     */
    private fun queryProducts(){
        billingClientWrapper.queryProducts(object : BillingClientWrapper.OnQueryProductsListener{
            override fun onSuccess(products: List<SkuDetails>) {
                Log.i(tag,"query Products On success " + products.size )
                _viewModel?.setProducts(products)
                retryCount = 0
                if(isFirstTime) {
                    isFirstTime = false
                    billingClientWrapper.querySyncedActivePurchases(this@MainActivity)
                }
            }

            override fun onFailure(error: BillingClientWrapper.Error) {
                if(error.responseCode == BillingClient.BillingResponseCode.ERROR && retryCount < 3){
                    retryCount ++
                    queryProducts()
                }
            }
        })
    }



    /**
     * Kept on the activity, so every recursive queryProducts call and its new listener share one
     * counter.
     */
    var retryCount = 0
    /**
     * Sends an implicit broadcast carrying both the category and the switch action; only receivers
     * whose filters accept both get it.
     */
    internal fun sendSwitchBroadcast(){
        Intent().also { intent ->
            intent.addCategory("lst.wallpaper.service.intent.category")
            intent.action = "lst.switch.service"
            sendBroadcast(intent)
        }
    }

    /**
     * Asks the service for its status; the answer comes back as the lst.response.status.service
     * broadcast that serviceStatusReceiver handles.
     */
    private fun startWallpaperService(){
        val serviceIntent = Intent(this, WallpaperService::class.java)
        serviceIntent.action = "lst.send.status.service"
        startService(serviceIntent)
    }

    override fun onResume() {
        super.onResume()

        // Both checks run on every resume, so state changed while the activity was in the
        // background is picked up.
        _viewModel?.checkNotificationPermission()

        _viewModel?.checkAppInstalled()

        registerReceivers()
        // Started after the receiver is registered, so the status reply from the service can reach
        // serviceStatusReceiver.
        startWallpaperService()

    }

    /**
     * A broadcast must carry this action, and each of its categories must be in the filter, so a
     * reply tagged with the service category matches.
     */
    private fun registerReceivers(){
        val filter = IntentFilter()
        filter.addCategory("lst.wallpaper.service.intent.category")
        filter.addAction("lst.response.status.service")
        registerReceiver(serviceStatusReceiver, filter)
    }

    /**
     * Balances the registration in onResume, so the receiver listens only while the activity is
     * resumed.
     */
    override fun onPause() {
        unregisterReceiver(serviceStatusReceiver)
        super.onPause()
    }

    private val serviceStatusReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.also {
                Log.i("MainActivity", "On my receive ${it.action} ${it.extras}")
                when(it.action){
                    "lst.response.status.service"->{
                        // The extra is checked first, so a reply without it leaves the status
                        // untouched instead of falling back to the false default.
                        if(it.hasExtra("extra.wallpaper.service.status"))
                            _viewModel?.setServiceStatus(it.getBooleanExtra("extra.wallpaper.service.status",false))
                    }
                }
            }
        }

    }



    /**
     * Reconciles Play purchases with the local map, where a non-blank token means owned. For
     * example, if local is {a:"t1", b:""} and Play returns only b, purchased and acknowledged,
     * then b gets its token and the restored snack, while a is cleared to "" and the refund snack
     * follows. Only each purchase's first sku is compared. If the map has no value, nothing
     * happens.
     */
    override fun onSuccess(activePurchases: List<Purchase>) {
        Log.i(tag, " On success query purchases history ${activePurchases.size} ")
        val localPurchases = _viewModel?.mapPurchases?.value
        localPurchases?.let { localPurchases ->
            Log.i(tag, " Local purchases ${localPurchases} ")

            // One flag per pass, so a single snack is shown however many purchases were restored.
            var historyPurchaseRestored = false
            //this is the purchases that comes from google play
            for(purchase in activePurchases){
                Log.i(tag, " Active purchase $purchase ")

                if(purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    //we need to check if we have this purchase in local database if not we insert it
                    if(localPurchases[purchase.skus[0]].isNullOrBlank()) {
                        // * if item is not acknowledged we hand it to the billing client to process it
                        // * if item is already acknowledged we need to save it locally
                        if (purchase.isAcknowledged) {
                            _viewModel?.savePurchaseSku(purchase.skus[0], purchase.purchaseToken)
                            historyPurchaseRestored = true
                            Log.i(tag, "History purchase restored ${purchase.skus[0]} ")
                        } else {
                            billingClientWrapper.processPurchase(purchase)
                            Log.i(tag, "History purchase not acknowledged ${purchase.skus[0]} ")
                        }
                    }else{
                        Log.i(tag, "Is not necesary register purchase ${purchase.skus[0]}")
                    }
                }else{
                    Log.i(tag, "Is not necesary register purchase ${purchase.skus[0]}")
                }
            }

            if(historyPurchaseRestored)
                _viewModel?.setShowSnack(resources.getString(R.string.purchases_restored))

            var removedPurchase = false
            //this is the purchases that are in local database, all items that we have need to be synced with google play
            for(sku in localPurchases.keys){
                if(!localPurchases[sku].isNullOrBlank()){
                    // find a match with sku in active purchases
                    val purchasesFiltered = activePurchases.filter {
                        it.skus[0] == sku
                    }
                    if(purchasesFiltered.isEmpty()){
                        removedPurchase = true
                        Log.i(tag, "Remove purchase $sku")
                        _viewModel?.savePurchaseSku(sku, "")
                    }
                }
            }
            if(removedPurchase)
                _viewModel?.setShowSnack(resources.getString(R.string.refund_processed))
        }

    }

    /**
     * The failure is only logged; because isFirstTime is already false, this instance does not
     * query active purchases again.
     */
    override fun onFailure(error: BillingClientWrapper.Error) {
        Log.i(tag, "On failure query purchase ${error.debugMessage}")
    }

    /**
     * Only logs.
     */
    override fun onPurchaseSuccess(purchase: Purchase?) {
        Log.i(tag, " On purchase Success $purchase")
    }

    override fun onPurchaseFailure(error: BillingClientWrapper.Error) {
        Log.i(tag, " On purchase failure ${error.responseCode}  ${error.debugMessage}")
    }
}
