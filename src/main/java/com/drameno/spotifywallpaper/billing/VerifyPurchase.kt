package com.drameno.spotifywallpaper.billing

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.android.billingclient.api.Purchase
import com.drameno.spotifywallpaper.R
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Sends a purchase to the verification server (R.string.verify_purchase_url) as a JSON POST
 * {"packageName", "sku", "purchaseToken"} and reports the answer on the main thread:
 * 200 is success, 4xx is a refused purchase (error), and 5xx or no connection is
 * successWithError, so the caller keeps and acknowledges the purchase itself.
 */
class VerifyPurchase(context: Context) {

    private val context = context.applicationContext ?: context
    private val mainHandler = Handler(Looper.getMainLooper())

    fun verifyPurchase(purchase: Purchase, callback: (BillingClientWrapper.BillingStatus) -> Unit) {
        val sku = purchase.skus[0]
        val token = purchase.purchaseToken
        val body = JSONObject()
            .put("packageName", context.packageName)
            .put("sku", sku)
            .put("purchaseToken", token)
            .toString()
        val url = context.getString(R.string.verify_purchase_url)

        Thread {
            val status = try {
                val code = post(url, body)
                Log.i("Verify Purchase", "Server answered $code")
                when (code) {
                    HttpURLConnection.HTTP_OK ->
                        BillingClientWrapper.BillingStatus.success(context.getString(R.string.thanks_purchase), sku, token)
                    in 400..499 ->
                        BillingClientWrapper.BillingStatus.error(context.getString(R.string.there_was_error))
                    else ->
                        BillingClientWrapper.BillingStatus.successWithError(context.getString(R.string.verify_purchase), sku, token)
                }
            } catch (e: Exception) {
                // IOException (server unreachable, timeout) or anything else: the callback must
                // still come, so the caller stops processing and keeps the purchase.
                Log.i("Verify Purchase", "Server unreachable: ${e.message}")
                BillingClientWrapper.BillingStatus.successWithError(context.getString(R.string.verify_purchase), sku, token)
            }
            mainHandler.post { callback(status) }
        }.start()
    }

    private fun post(url: String, body: String): Int {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
            return connection.responseCode
        } finally {
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MS = 10_000
    }
}
