/*
 * Exercises MainActivity's purchase paths under Robolectric by putting a FakeBilling into the
 * activity's BillingClientWrapper through reflection and, where verification takes part, running
 * VerifyPurchaseServer locally. Tests push purchase updates straight into the wrapper, call the
 * private start-up queryProducts reflectively, or set products and screens on MainViewModel. They
 * then check the model's state, the shared preferences and the dialogs on screen. The rule chain
 * resets the view-model factory before the compose rule launches the activity, and the server is
 * stopped after each test. Purchases and products are built from JSON in the shape the billing
 * library parses.
 */
package com.drameno.spotifywallpaper

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.PriceChangeConfirmationListener
import com.android.billingclient.api.PriceChangeFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryResponseListener
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.drameno.spotifywallpaper.billing.BillingClientWrapper
import com.drameno.spotifywallpaper.billing.BillingClientWrapper.BillingStatus
import com.drameno.spotifywallpaper.stubs.VerifyPurchaseServer
import com.drameno.spotifywallpaper.viewmodel.MainViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The purchase screens, the verification of a purchase and the start-up sync. */
@RunWith(AndroidJUnit4::class)
// Tall, so that the whole main list (service card included) is composed.
@Config(qualifiers = "w400dp-h2000dp")
class PurchaseTest {

    /**
     * Launches MainActivity; it is wrapped by the outer rule below.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The anonymous outer rule runs resetViewModelFactory before base.evaluate(), that is, before
     * compose creates the activity.
     */
    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                resetViewModelFactory()
                base.evaluate()
            }
        }
    }).around(compose)

    // The verification server's stand-in, at the address of R.string.verify_purchase_url.
    private val server = VerifyPurchaseServer()

    /**
     * Runs after every test, so no server stays open into the next one.
     */
    @After
    fun stopServer() = server.stop()

    private val activity get() = compose.activity
    /**
     * Each access asks a ViewModelProvider on the current activity, so it returns the instance the
     * screen observes.
     */
    private val model get() = ViewModelProvider(activity)[MainViewModel::class.java]
    private val prefs get() = activity.getSharedPreferences("spotify.wallpaper.preferences", Context.MODE_PRIVATE)
    private fun text(id: Int) = activity.getString(id)

    /** The activity's lazy BillingClientWrapper. */
    private val wrapper: BillingClientWrapper
        get() = MainActivity::class.java.getDeclaredField("billingClientWrapper\$delegate")
            .apply { isAccessible = true }.get(activity).let { (it as Lazy<*>).value as BillingClientWrapper }

    /** Puts a fake Play client in place of the wrapper's real one. */
    private fun fakeBilling(): FakeBilling = FakeBilling().also { fake ->
        BillingClientWrapper::class.java.getDeclaredField("billingClient")
            .apply { isAccessible = true }.set(wrapper, fake)
    }

    /** The activity's private queryProducts, the start-up query. */
    private fun queryProducts() {
        // queryProducts is private, so it is looked up with getDeclaredMethod and made accessible;
        // FakeBilling answers at once, and waitForIdle settles the recomposition that follows.
        MainActivity::class.java.getDeclaredMethod("queryProducts").apply { isAccessible = true }.invoke(activity)
        compose.waitForIdle()
    }

    /** Waits for the verification answer, posted from a background thread onto the main looper. */
    private fun awaitVerification() {
        // Polls for at most 15 seconds: idling the main looper runs what the background thread
        // posted, and the 10 ms sleep leaves time for the network call. A status still PROCESSING
        // at the end fails the assertion below.
        val end = System.currentTimeMillis() + 15_000
        while (model.billingStatus.value is BillingStatus.PROCESSING && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        compose.waitForIdle()
        assertFalse("verification answered", model.billingStatus.value is BillingStatus.PROCESSING)
    }

    /**
     * A BillingResult with the given code, OK by default.
     */
    private fun ok(code: Int = BillingResponseCode.OK) = BillingResult.newBuilder().setResponseCode(code).build()

    /** Play's purchase JSON; raw purchaseState 0 is PURCHASED and 4 PENDING. */
    private fun purchase(token: String, state: Int = 0, acknowledged: Boolean = false) = Purchase(
        """{"orderId":"GPA.1-$token","packageName":"com.drameno.spotifywallpaper","productId":"go_pro",
           |"purchaseTime":1700000000000,"purchaseState":$state,"purchaseToken":"$token",
           |"acknowledged":$acknowledged}""".trimMargin(), "signature"
    )

    /**
     * price_amount_micros is the price in millionths of the currency unit, so 1_990_000 matches
     * "€1.99".
     */
    private fun sku(id: String, price: String, micros: Long, title: String) = SkuDetails(
        """{"productId":"$id","type":"inapp","price":"$price","price_amount_micros":$micros,
           |"price_currency_code":"EUR","title":"$title","description":"$title for ever"}""".trimMargin()
    )

    private val goPro get() = sku("go_pro", "€1.99", 1_990_000, "Go Pro")

    /**
     * Dismisses the open dialog through its OK button, so the next step's dialog is the only one
     * shown.
     */
    private fun closeDialog() {
        compose.onNodeWithText(text(R.string.ok_button)).performClick()
        compose.waitForIdle()
    }

    /**
     * Owned means the same token in the model's map and under go_pro in the preferences, with
     * is.pro set to true.
     */
    private fun assertOwned(token: String) {
        assertEquals(token, model.mapPurchases.value["go_pro"])
        assertEquals(token, prefs.getString("go_pro", null))
        assertTrue(prefs.getBoolean("is.pro", false))
    }

    // Purchase update -> server verification -> thanks / error / saved-anyway dialog.
    @Test
    fun purchaseUpdate_isVerifiedOnServer_thenSavedAndThanked_refused_orKeptWhenServerDown() {
        val fake = fakeBilling()
        server.start()
        // Confirms that raw state 0 parses as PURCHASED before the steps below rely on it.
        assertEquals(Purchase.PurchaseState.PURCHASED, purchase("t").purchaseState)

        // Refused (not marked paid): error dialog, nothing saved.
        wrapper.onPurchasesUpdated(ok(), mutableListOf(purchase("refused")))
        awaitVerification()
        // Exactly one request reached the server, and its JSON body carries the purchase token.
        assertEquals(1, server.requestCount)
        assertTrue(server.requests[0].contains("\"purchaseToken\":\"refused\""))
        assertTrue(model.billingStatus.value is BillingStatus.error)
        compose.onNodeWithText(text(R.string.there_was_error)).assertExists()
        // An unowned product reads as an empty string, both in the map and in the preferences.
        assertEquals("", model.mapPurchases.value["go_pro"])
        assertFalse(prefs.getBoolean("is.pro", false))
        assertEquals("", prefs.getString("go_pro", ""))
        closeDialog()

        // Paid: saved as owned and thanked.
        server.markPaid("paid")
        // The server answers this token as paid, so the purchase is saved and the thanks dialog
        // shows.
        wrapper.onPurchasesUpdated(ok(), mutableListOf(purchase("paid")))
        awaitVerification()
        compose.onNodeWithText(text(R.string.thanks_purchase)).assertExists()
        assertOwned("paid")
        closeDialog()

        // Server down: saved anyway, acknowledged by the app itself, told so.
        server.stop()
        // With the server stopped the request fails; the purchase is still saved, and the app
        // acknowledges the token itself through the client, which FakeBilling records.
        wrapper.onPurchasesUpdated(ok(), mutableListOf(purchase("offline")))
        awaitVerification()
        compose.onNodeWithText(text(R.string.verify_purchase)).assertExists()
        assertOwned("offline")
        assertEquals(listOf("offline"), fake.acknowledged)
    }

    // A pending purchase only gives the processing message.
    @Test
    fun pendingPurchase_showsProcessingMessage_andIsNotVerified() {
        fakeBilling()
        server.start()
        // Raw state 4 parses as PENDING.
        val pending = purchase("pending", state = 4)
        assertEquals(Purchase.PurchaseState.PENDING, pending.purchaseState)

        wrapper.onPurchasesUpdated(ok(), mutableListOf(pending))
        // Nothing is sent for verification, so waitForIdle is enough and awaitVerification is not
        // needed.
        compose.waitForIdle()

        // The text comes from the model; it must mention processing and also be shown on screen.
        val message = model.showSnackText.value.orEmpty()
        assertTrue(message, message.contains("processing", ignoreCase = true))
        compose.onNodeWithText(message).assertExists()
        // The status stays NOTHING and the server gets zero requests, so a pending purchase starts
        // no verification.
        assertEquals(BillingStatus.NOTHING, model.billingStatus.value)
        assertEquals(0, server.requestCount)
        assertEquals("", model.mapPurchases.value["go_pro"])
    }

    // After the first successful product query, purchases are synced with Play.
    @Test
    fun startUpSync_restoresAcknowledgedPurchase_andClearsRefundedOne() {
        val fake = fakeBilling()
        // With products present, the product query succeeds and leads on to the purchase sync.
        fake.products = listOf(goPro)

        // Play holds an acknowledged purchase the device does not know: restored.
        fake.active = listOf(purchase("restored", acknowledged = true))
        // Play reports an acknowledged purchase that the device has not stored, so the sync
        // restores it and says so.
        queryProducts()
        assertOwned("restored")
        assertEquals(text(R.string.purchases_restored), model.showSnackText.value)
        compose.onNodeWithText(text(R.string.purchases_restored)).assertExists()
        closeDialog()

        // Next start: Play no longer has it (refunded): the local token is cleared.
        fake.active = emptyList()
        // Resetting isFirstTime makes the next query act as the first one of a fresh start, which
        // the sync depends on.
        activity.isFirstTime = true
        queryProducts()
        assertEquals("", model.mapPurchases.value["go_pro"])
        // The default true means the assertion passes only if false was actually written to
        // is.pro.
        assertFalse(prefs.getBoolean("is.pro", true))
        compose.onNodeWithText(text(R.string.refund_processed)).assertExists()
    }

    // The purchases screen (6).
    @Test
    fun purchasesScreen_listsProductsWithPrices_ownedAsPro_buysTappedOne_orHintsWithoutProducts() {
        val fake = fakeBilling()
        // Screen code 6 is the purchases screen; with no products yet it shows the check_internet
        // hint.
        model.setScreenToShow(6)
        compose.waitForIdle()
        // No products (Play not reachable at start): the hint.
        compose.onNodeWithText(text(R.string.check_internet)).assertExists()

        val coffee = sku("coffee", "€4.99", 4_990_000, "Buy me a coffee")
        // Once products arrive, the hint gives way to each product's title and price.
        model.setProducts(listOf(goPro, coffee))
        compose.waitForIdle()
        compose.onNodeWithText(text(R.string.check_internet)).assertDoesNotExist()
        compose.onNodeWithText("Go Pro").assertExists()
        compose.onNodeWithText("€1.99").assertExists()
        compose.onNodeWithText("€4.99").assertExists()

        // Marking go_pro as owned replaces its price with the you_are_pro label.
        model.savePurchaseSku("go_pro", "owned")
        compose.waitForIdle()
        compose.onNodeWithText(text(R.string.you_are_pro)).assertExists()
        compose.onNodeWithText("€1.99").assertDoesNotExist()

        // Tapping the coffee price starts a billing flow for coffee alone.
        compose.onNodeWithText("€4.99").performClick()
        compose.waitForIdle()
        assertEquals(listOf("coffee"), fake.launched.map { it.sku })
    }

    // The price chip on the service card (main screen, section 2) buys the first product.
    @Test
    fun serviceCardPriceChip_buysFirstProduct() {
        val fake = fakeBilling()
        model.setProducts(listOf(goPro, sku("coffee", "€4.99", 4_990_000, "Buy me a coffee")))
        compose.waitForIdle()

        // The chip shows the first product's price, €1.99; tapping it launches a flow for goPro
        // only.
        compose.onNodeWithText("€1.99").performClick()
        compose.waitForIdle()
        assertEquals(listOf(goPro), fake.launched)
    }

    // A failed product query is retried for the generic ERROR only, at most 3 times.
    @Test
    fun productQuery_retriedOnlyForGenericError_atMostThreeTimes() {
        val fake = fakeBilling()
        // The start-up query went to the real library (no Play Store here): start from no retries.
        activity.retryCount = 0

        fake.queryCode = BillingResponseCode.SERVICE_UNAVAILABLE
        // SERVICE_UNAVAILABLE is not retried, so exactly one query is made.
        queryProducts()
        assertEquals(1, fake.skuQueries)

        fake.skuQueries = 0
        fake.queryCode = BillingResponseCode.ERROR
        queryProducts()
        // ERROR is retried: the first query plus three retries make 4, after which no products are
        // set and skuProducts stays null.
        assertEquals(4, fake.skuQueries)
        assertEquals(null, model.skuProducts.value)
    }

    /** A Play client that answers at once: connected, products, purchases; records flows. */
    class FakeBilling : BillingClient() {
        /**
         * The code every product query answers with; products are passed only when it is OK,
         * otherwise null.
         */
        var queryCode = BillingResponseCode.OK
        var products: List<SkuDetails> = emptyList()
        /**
         * The purchases returned by both queryPurchasesAsync and queryPurchases.
         */
        var active: List<Purchase> = emptyList()
        /**
         * Counts querySkuDetailsAsync calls, the measure of retries.
         */
        var skuQueries = 0
        /**
         * Collects the SkuDetails of each launched billing flow, in order.
         */
        val launched = mutableListOf<SkuDetails>()
        /**
         * Purchase tokens passed to acknowledgePurchase, in order.
         */
        val acknowledged = mutableListOf<String>()

        private fun result(code: Int = BillingResponseCode.OK) = BillingResult.newBuilder().setResponseCode(code).build()

        /**
         * Calls back synchronously with OK, so connecting and the queries finish on the calling
         * thread.
         */
        override fun startConnection(listener: BillingClientStateListener) = listener.onBillingSetupFinished(result())
        override fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
            skuQueries++
            listener.onSkuDetailsResponse(result(queryCode), if (queryCode == BillingResponseCode.OK) products else null)
        }
        /**
         * Purchase history is always empty.
         */
        override fun queryPurchaseHistoryAsync(type: String, listener: PurchaseHistoryResponseListener) =
            listener.onPurchaseHistoryResponse(result(), emptyList())
        override fun queryPurchasesAsync(type: String, listener: PurchasesResponseListener) =
            listener.onQueryPurchasesResponse(result(), active)
        override fun queryPurchases(type: String) = Purchase.PurchasesResult(result(), active)

        override fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
            // The library keeps the chosen SkuDetails in its only ArrayList field.
            val field = BillingFlowParams::class.java.declaredFields.first { it.type == ArrayList::class.java }
            @Suppress("UNCHECKED_CAST")
            launched += field.apply { isAccessible = true }.get(params) as List<SkuDetails>
            return result()
        }

        override fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
            // Records the token, then reports success at once.
            acknowledged += params.purchaseToken
            listener.onAcknowledgePurchaseResponse(result())
        }

        /**
         * Consuming and the price-change flow do nothing and never call their listeners.
         */
        override fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {}
        override fun launchPriceChangeConfirmationFlow(
            activity: Activity, params: PriceChangeFlowParams, listener: PriceChangeConfirmationListener
        ) {}
        /**
         * Always reports a connected, ready client, and OK for every feature check.
         */
        override fun getConnectionState() = BillingClient.ConnectionState.CONNECTED
        override fun isFeatureSupported(feature: String) = result()
        override fun isReady() = true
        override fun endConnection() {}
    }
}
