/*
 * Wraps the Play Billing client for one-time in-app products: it lists the products named in a
 * string-array resource, launches purchase flows, and receives their results through its own
 * PurchasesUpdatedListener callback. Every billing request goes through onConnected, which starts
 * a new connection and runs the request once setup finishes. Completed purchases go from
 * onPurchasesUpdated into processPurchase, which hands them to VerifyPurchase and reports the
 * returned BillingStatus to a MainViewModel. setViewModel must be called before any purchase is
 * processed, because viewModel is lateinit and processPurchase reads it. The isProcessing flag,
 * shared across callbacks, keeps verification to one purchase at a time.
 */
package com.drameno.spotifywallpaper.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.drameno.spotifywallpaper.R
import com.drameno.spotifywallpaper.viewmodel.MainViewModel

class BillingClientWrapper(context: Context) : PurchasesUpdatedListener {

    interface OnPurchaseListener {
        fun onPurchaseSuccess(purchase: Purchase?)
        fun onPurchaseFailure(error: Error)
    }

    interface OnQueryProductsListener {
        fun onSuccess(products: List<SkuDetails>)
        fun onFailure(error: Error)
    }

    interface OnQueryActivePurchasesListener {
        fun onSuccess(activePurchases: List<Purchase>)
        fun onFailure(error: Error)
    }

    interface OnQueryPurchaseHistoryListener {
        fun onSuccess(purchaseHistoryList: List<PurchaseHistoryRecord>)
        fun onFailure(error: Error)
    }

    /**
     * Carries the response code and debug message of a non-OK BillingResult to the onFailure
     * methods of the listener interfaces.
     */
    class Error(val responseCode: Int, val debugMessage: String)

    /**
     * States passed to viewModel.setProcessingStatus. processPurchase saves the sku for both
     * success and successWithError, but only successWithError leads to an acknowledgment from this
     * class.
     */
    sealed class BillingStatus {
        object NOTHING : BillingStatus()
        object PROCESSING : BillingStatus()
        data class success(val message: String, val skuId: String, val purchaseToken: String) : BillingStatus()
        data class successWithError(val message: String, val skuId: String, val purchaseToken: String) : BillingStatus()
        data class error(val message: String) : BillingStatus()
    }

    /**
     * Product ids read from R.array.sku_list; their order is the order queryProducts returns
     * details in.
     */
    private val skusList: List<String>

    private val billingClient: BillingClient
    /**
     * True while a server verification is in flight; an unacknowledged purchase that arrives
     * meanwhile is skipped, not queued.
     */
    private var isProcessing = false
    var onPurchaseListener: OnPurchaseListener? = null
    private lateinit var viewModel: MainViewModel
    private val api: VerifyPurchase

    fun queryProducts(listener: OnQueryProductsListener) {
        queryProductsForType(skusList, BillingClient.SkuType.INAPP) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(orderSkus(skuDetailsList))
            } else {
                listener.onFailure(Error(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    /**
     * Rearranges the returned details into resource order, e.g. resource [a, b] with results [b,
     * a] gives [a, b]. Every id in skusList must appear in a non-empty result, since first throws
     * NoSuchElementException otherwise; null or empty input gives an empty list.
     */
    private fun orderSkus(skuDetailsList: List<SkuDetails>?): List<SkuDetails> {
        if (skuDetailsList.isNullOrEmpty()) {
            return emptyList()
        }

        return skusList.map { sku -> skuDetailsList.first { it.sku == sku } }
    }

    private fun queryProductsForType(skusList: List<String>, type: String, listener: SkuDetailsResponseListener) {
        onConnected {
            billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder()
                    .setSkusList(skusList)
                    .setType(type)
                    .build(), listener
            )
        }
    }

    /**
     * Each call opens its own connection. block runs from onBillingSetupFinished without checking
     * the setup response code, so a failed setup only shows up in the request's own callback. A
     * disconnect is logged and nothing is retried.
     */
    private fun onConnected(block: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                block()
            }

            override fun onBillingServiceDisconnected() {
                Log.i("Billing Client", "On service disconnect")
            }
        })
    }

    fun purchase(activity: Activity, product: SkuDetails) {
        onConnected {
            // launchBillingFlow is posted to the activity's UI thread from the connection
            // callback; the purchase outcome arrives later in onPurchasesUpdated, not here.
            activity.runOnUiThread {
                billingClient.launchBillingFlow(
                    activity,
                    BillingFlowParams.newBuilder()
                        .setSkuDetails(product)
                        .build()
                )
            }
        }

    }

    fun processPurchase(purchase: Purchase) {
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            // Verification starts only for purchased, not yet acknowledged purchases, and only
            // when no other verification is running.
            if (!purchase.isAcknowledged && !isProcessing) {

                isProcessing = true
                Log.i("Billing Client", "process purchase ")
                viewModel.setProcessingStatus(BillingStatus.PROCESSING)
                // The callback clears isProcessing before reporting, so the next purchase update
                // can start its own verification.
                api.verifyPurchase(purchase) {
                    isProcessing = false
                    Log.i("Billing Client", "Verify Purchase on server $it")
                    viewModel.setProcessingStatus(it)
                    if (it is BillingStatus.success) {
                        viewModel.savePurchaseSku(it.skuId, it.purchaseToken)
                    }

                    // If error, save purchase anyway and acknowledge it here
                    if (it is BillingStatus.successWithError) {
                        viewModel.savePurchaseSku(it.skuId, it.purchaseToken)
                        acknowledgePurchaseAlone(it.purchaseToken)
                    }
                }
            }
        }

        // Pending purchases are not verified or saved; the user only sees a snack message.
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            viewModel.setShowSnack("Your purchase is processing. Wait for it.")
        }
    }

    fun queryActivePurchases(listener: OnQueryActivePurchasesListener) {
        queryActivePurchasesForType(BillingClient.SkuType.INAPP) { billingResult, activePurchases ->
            Log.i("Billing Client", "query active purchases ${activePurchases.size}")
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                listener.onSuccess(activePurchases)
            } else {
                listener.onFailure(Error(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    private fun queryActivePurchasesForType(type: String, listener: PurchasesResponseListener) {
        onConnected {
            billingClient.queryPurchasesAsync(type, listener)
        }
    }

    fun queryPurchaseHistory(listener: OnQueryPurchaseHistoryListener) {
        queryPurchasesHistoryForType(BillingClient.SkuType.INAPP) { billingResult, purchaseHistoryList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // A null history list is reported as an empty list.
                listener.onSuccess(purchaseHistoryList ?: emptyList())
            } else {
                listener.onFailure(Error(billingResult.responseCode, billingResult.debugMessage))
            }
        }
    }

    /**
     * Fetches purchase history first and discards the records, then queries active purchases, each
     * step on its own connection. If the history query fails, its error goes to the listener and
     * the active-purchase query never runs.
     */
    fun querySyncedActivePurchases(listener: OnQueryActivePurchasesListener) {
        Log.i("Billing client", "query synced history purchases")
        onConnected {
            queryPurchaseHistory(object : OnQueryPurchaseHistoryListener {
                override fun onSuccess(purchaseHistoryList: List<PurchaseHistoryRecord>) {
                    queryActivePurchases(listener)
                }

                override fun onFailure(error: Error) {
                    listener.onFailure(error)
                }
            })
        }
    }

    private fun queryPurchasesHistoryForType(type: String, listener: PurchaseHistoryResponseListener) {
        onConnected {
            billingClient.queryPurchaseHistoryAsync(type, listener)
        }
    }

    /**
     * An OK result with a null list reports success with a null purchase. An OK result with a list
     * sends each purchase to processPurchase, and onPurchaseListener is not called. Any other code
     * goes to onPurchaseFailure.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchaseList: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            if (purchaseList == null) {
                onPurchaseListener?.onPurchaseSuccess(null)
                return
            }

            Log.i("Billing Client", "On purchase update: ${purchaseList.size}")
            for (purchase in purchaseList) {
                processPurchase(purchase)
            }

        } else {
            onPurchaseListener?.onPurchaseFailure(Error(billingResult.responseCode, billingResult.debugMessage))
        }
    }

    /**
     * Acknowledges by token alone, without a Purchase object; the result is only logged, so the
     * caller learns nothing of it.
     */
    private fun acknowledgePurchaseAlone(purchaseToken: String) {
        onConnected {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build()) {
                Log.i("Billing Client", "Result acknowledged purchase: $it")
            }
        }
    }

    private fun acknowledgePurchase(purchase: Purchase, callback: AcknowledgePurchaseResponseListener) {
        onConnected {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build(), callback::onAcknowledgePurchaseResponse)
        }
    }

    /**
     * Closes the billing client's connection; any request made after this goes through
     * onConnected, which starts a new connection.
     */
    fun endConnection() {
        billingClient.endConnection()
    }

    fun setViewModel(model: MainViewModel) {
        viewModel = model
    }

    // Init

    init {
        // The three vals are assigned here, after their declarations above, so the properties must
        // stay declared before this init block.
        skusList = context.resources.getStringArray(R.array.sku_list).toList()
        api = VerifyPurchase(context)
        // enablePendingPurchases lets purchases arrive in the PENDING state handled by
        // processPurchase, and setListener(this) routes every purchase update to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
    }
}
