// A plain stand-in, for tests only, for the maker's purchase-verification server, which cannot be
// had here. It is an HTTP server on localhost (JDK com.sun.net.httpserver) taking what
// billing.VerifyPurchase sends: POST <path> with the JSON body
// {"packageName": ..., "sku": ..., "purchaseToken": ...}. It answers 200 when the test has called
// markPaid(purchaseToken) and 402 otherwise, so by default every purchase is refused as unpaid.
// A body without a purchaseToken, or a method other than POST, gets 400 / 405.
package com.drameno.spotifywallpaper.stubs

import com.sun.net.httpserver.HttpServer
import org.json.JSONException
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class VerifyPurchaseServer(val port: Int = 8765, val path: String = "/verify-purchase") {

    private val paidTokens: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    private var server: HttpServer? = null

    /** The JSON bodies received, in order. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    val requestCount: Int get() = requests.size

    fun markPaid(token: String) {
        paidTokens.add(token)
    }

    fun start() {
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        httpServer.createContext(path) { exchange ->
            val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
            requests.add(body)
            val code = when {
                exchange.requestMethod != "POST" -> 405
                else -> {
                    val token = try {
                        JSONObject(body).optString("purchaseToken")
                    } catch (e: JSONException) {
                        ""
                    }
                    when {
                        token.isEmpty() -> 400
                        token in paidTokens -> 200
                        else -> 402
                    }
                }
            }
            exchange.sendResponseHeaders(code, -1)
            exchange.close()
        }
        httpServer.start()
        server = httpServer
    }

    fun stop() {
        server?.stop(0)
        server = null
    }
}
