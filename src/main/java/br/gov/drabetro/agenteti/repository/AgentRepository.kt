/*
 * Registers, syncs and checks this device against the server, storing identity, token and server
 * settings in SecureStore. Activation must happen first: it saves the server address and gets the
 * agent_id and token that later authenticated sync and diagnose calls send. Each successful
 * response is passed to applyConfig, and activate and sync then reschedule background sync.
 */
package br.gov.drabetro.agenteti.repository

import android.content.Context
import android.os.Build
import br.gov.drabetro.agenteti.data.AgentState
import br.gov.drabetro.agenteti.device.DeviceCollector
import br.gov.drabetro.agenteti.network.ApiClient
import br.gov.drabetro.agenteti.security.SecureStore
import br.gov.drabetro.agenteti.worker.SyncScheduler
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AgentRepository(private val context: Context) {
    private val store = SecureStore(context)
    private val api = ApiClient(context)

    fun activated() = store.isActivated
    /**
     * Any value not yet stored falls back to the given default text.
     */
    fun state(): AgentState = AgentState(
        store.get("agent_id"), store.get("patrimonio"), Build.MODEL,
        store.get("last_sync", "Ainda não realizada"), store.get("status", "ATIVO"), "1.0.0")

    fun activate(server: String, code: String, patrimony: String, responsible: String,
                 department: String, serial: String, imei: String, notes: String): JSONObject {
        // All three checks throw IllegalArgumentException before anything is stored or sent.
        require(server.startsWith("https://")) { "Informe um endereço HTTPS." }
        // The whole code must match, so an empty code fails. Lowercase letters pass here and are
        // uppercased below.
        require(Regex("[A-Za-z0-9-]+").matches(code)) { "Código de ativação inválido." }
        require(patrimony.isNotBlank() && responsible.isNotBlank() && department.isNotBlank()) { "Patrimônio, responsável e setor são obrigatórios." }
        // Saved before the request because ApiClient reads the base address from the store. It
        // stays saved even if registration fails.
        store.put("server", server)
        val payload = DeviceCollector.collect(context, false).apply {
            put("activation_code", code.uppercase())
            put("patrimonio", patrimony.trim()); put("responsavel_nome", responsible.trim())
            put("setor", department.trim()); put("numero_serie_manual", serial.trim())
            put("imei_manual", imei.trim()); put("observacoes", notes.trim())
        }
        // Sent without auth headers, because no token exists until this reply.
        val response = api.post("registrar.php", payload, false)
        // getString throws if the reply lacks either key. The server is then saved, but the device
        // is not activated.
        store.put("agent_id", response.getString("agent_id")); store.put("token", response.getString("token"))
        store.put("patrimonio", patrimony.trim()); store.put("responsavel", responsible.trim()); store.put("setor", department.trim())
        applyConfig(response); SyncScheduler.schedule(context); return response
    }

    fun sync(): JSONObject {
        // App collection defaults to on when collect_apps was never set.
        val response = api.post("sincronizar.php", DeviceCollector.collect(context, store.getInt("collect_apps", 1) == 1), true)
        // Local time in the device's locale format. It is written only after the request succeeds.
        store.put("last_sync", SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date()))
        store.put("status", "ATIVO"); applyConfig(response); SyncScheduler.schedule(context); return response
    }

    /**
     * Sends an empty body and applies the returned settings. It updates neither last_sync nor the
     * schedule.
     */
    fun diagnose(): JSONObject {
        val response = api.post("status.php", JSONObject(), true)
        applyConfig(response)
        return response
    }

    /**
     * Keys absent from a reply reset to their defaults. For example, {"collect_apps":false} stores
     * sync_interval 30 and collect_apps 0, and leaves tracked_apps unchanged.
     */
    private fun applyConfig(response: JSONObject) {
        store.putInt("sync_interval", response.optInt("sync_interval_min", 30))
        store.putInt("collect_apps", if (response.optBoolean("collect_apps", true)) 1 else 0)
        if (response.has("tracked_apps")) store.put("tracked_apps", response.getJSONArray("tracked_apps").toString())
    }
}
