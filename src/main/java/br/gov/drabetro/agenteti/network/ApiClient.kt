/*
 * Sends JSON POST requests to the server whose base address is kept in SecureStore and returns the
 * parsed JSON reply. Before connecting, post builds the URL, refuses anything but HTTPS and, for
 * authenticated calls, adds headers with the stored token and agent id. It then writes the body,
 * reads the reply and disconnects, and throws ApiException for any status outside 200..299.
 */
package br.gov.drabetro.agenteti.network

import android.content.Context
import br.gov.drabetro.agenteti.device.DeviceCollector
import br.gov.drabetro.agenteti.security.SecureStore
import org.json.JSONObject
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID

class ApiClient(context: Context) {
    private val store = SecureStore(context)
    /**
     * Read from the store on every call, so a server saved just before a request is used by that
     * request.
     */
    private fun base(): String = store.get("server", "https://server.example/manutencao_ti/api/tablets")

    fun post(path: String, body: JSONObject = JSONObject(), authenticated: Boolean): JSONObject {
        val url = URL("${base()}/$path")
        // This check fails before any connection is opened, since a stored server value may not be
        // HTTPS.
        if (url.protocol != "https") throw IOException("O servidor deve usar HTTPS.")
        val connection = (url.openConnection() as HttpURLConnection).apply {
            connectTimeout = 15000; readTimeout = 30000; requestMethod = "POST"; doOutput = true
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            setRequestProperty("Accept", "application/json")
            if (authenticated) {
                setRequestProperty("Authorization", "Bearer ${store.get("token")}")
                setRequestProperty("X-Agent-Token", store.get("token"))
                setRequestProperty("X-Agent-Id", store.get("agent_id"))
                // Unix time in whole seconds.
                setRequestProperty("X-Timestamp", (System.currentTimeMillis() / 1000).toString())
                // Per-request nonce: hash of a random UUID and the current nano time
                setRequestProperty("X-Nonce", DeviceCollector.sha256(UUID.randomUUID().toString() + System.nanoTime()))
            }
        }
        val code: Int
        val raw: String
        try {
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).use { it.write(body.toString()) }
            code = connection.responseCode
            // A non-2xx reply is read from the error stream, which can be null; orEmpty then turns
            // a missing body into "".
            val stream = if (code in 200..299) connection.inputStream else connection.errorStream
            raw = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        } finally {
            // Runs even when writing or reading throws, and that IOException still reaches the
            // caller.
            connection.disconnect()
        }
        val json = try {
            JSONObject(raw)
        } catch (e: Exception) {
            // An empty or non-JSON body becomes this message. For example, HTTP 500 with an HTML
            // page gives ApiException(500, "...(HTTP 500).").
            JSONObject().put("message", "Resposta inválida do servidor (HTTP $code).")
        }
        // The server's "message" is used when present; otherwise the text is "HTTP " plus the
        // code.
        if (code !in 200..299) throw ApiException(code, json.optString("message", "HTTP $code"))
        return json
    }
}
