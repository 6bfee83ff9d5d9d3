/*
 * Runs the screen of a device inventory agent. It shows an activation form until the repository
 * reports the agent as activated, then shows a panel with the stored agent state. Each action
 * button launches a coroutine on a main-thread scope, runs the repository call on the IO
 * dispatcher, and then reports the outcome in a snackbar or dialog. setBusy(true) is set before
 * each call and cleared in its finally block, and onDestroy cancels the scope to end any pending
 * work.
 */
package br.gov.drabetro.agenteti.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import br.gov.drabetro.agenteti.databinding.ActivityMainBinding
import br.gov.drabetro.agenteti.device.DeviceCollector
import br.gov.drabetro.agenteti.repository.AgentRepository
import br.gov.drabetro.agenteti.worker.SyncScheduler
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var repository: AgentRepository
    /**
     * SupervisorJob stops one failed launch from cancelling the whole scope, so later clicks can
     * still start coroutines. Dispatchers.Main lets code outside withContext update views
     * directly.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        repository = AgentRepository(this)
        // Only prefills the server field; activate reads whatever text the field holds when it is
        // clicked.
        binding.server.setText("https://inventario.example/manutencao_ti/api/tablets")
        binding.activateButton.setOnClickListener { activate() }
        binding.syncButton.setOnClickListener { sync() }
        binding.infoButton.setOnClickListener { showDeviceInfo() }
        binding.diagnosticButton.setOnClickListener { diagnose() }
        render()
    }

    /**
     * Chooses the panel by activated(). Only when the agent is active does it fill the fields from
     * state() and call SyncScheduler.schedule, and it does this on every render, including after
     * each successful sync.
     */
    private fun render() {
        val active = repository.activated()
        binding.activationPanel.visibility = if (active) View.GONE else View.VISIBLE
        binding.activePanel.visibility = if (active) View.VISIBLE else View.GONE
        if (active) {
            val state = repository.state()
            binding.agentId.text = state.agentId
            binding.patrimonyValue.text = state.patrimony
            binding.modelValue.text = state.model
            binding.lastSyncValue.text = state.lastSync
            binding.statusValue.text = state.status
            SyncScheduler.schedule(this)
        }
    }

    /**
     * Each form field is trimmed before it is passed on, so input made only of spaces reaches
     * activate as an empty string.
     */
    private fun activate() {
        setBusy(true)
        scope.launch {
            try {
                withContext(Dispatchers.IO) {
                    // activate and sync run in one block. If sync throws, the catch shows its
                    // message and render() then shows the active panel, as activate already stored
                    // the agent.
                    repository.activate(binding.server.text.toString().trim(), binding.activationCode.text.toString().trim(), binding.patrimony.text.toString().trim(), binding.responsible.text.toString().trim(), binding.department.text.toString().trim(), binding.serial.text.toString().trim(), binding.imei.text.toString().trim(), binding.notes.text.toString().trim())
                    repository.sync()
                }
                message("Inventário ativado com sucesso.")
                render()
            } catch (e: Exception) {
                // catch (e: Exception) also catches cancellation. ensureActive rethrows it when
                // the scope has been cancelled, for example after onDestroy, so no snackbar is
                // shown for a destroyed screen.
                ensureActive()
                message(e.message ?: "Falha na ativação.")
                render()
            } finally {
                setBusy(false)
            }
        }
    }

    private fun sync() {
        setBusy(true)
        scope.launch {
            try {
                withContext(Dispatchers.IO) { repository.sync() }
                message("Inventário sincronizado.")
                render()
            } catch (e: Exception) {
                ensureActive()
                // Unlike activate, a failed sync does not call render, so the panel keeps showing
                // its previous values.
                message(e.message ?: "Falha na sincronização.")
            } finally {
                setBusy(false)
            }
        }
    }

    private fun diagnose() {
        setBusy(true)
        scope.launch {
            try {
                val r = withContext(Dispatchers.IO) { repository.diagnose() }
                // The HTTPS and server lines are fixed text, shown whenever diagnose returns
                // without throwing. Only status and server_time come from the response, and
                // optString yields a blank value for a missing key.
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Diagnóstico de conexão")
                    .setMessage("HTTPS: válido\nServidor: acessível\nAgente: ${r.optString("status")}\nHorário do servidor: ${r.optString("server_time")}")
                    .setPositiveButton("OK", null).show()
            } catch (e: Exception) {
                ensureActive()
                AlertDialog.Builder(this@MainActivity)
                    .setTitle("Diagnóstico de conexão")
                    .setMessage(e.message ?: "Servidor indisponível.")
                    .setPositiveButton("OK", null).show()
            } finally {
                setBusy(false)
            }
        }
    }

    private fun showDeviceInfo() {
        val d = DeviceCollector.collect(this, false)
        // The sizes are MB divided by 1024.0 with no formatting. For example, 3840 MB shows as
        // 3.75 GB, and a missing key reads as 0, which shows as 0.0 GB.
        AlertDialog.Builder(this).setTitle("Informações do dispositivo")
            .setMessage(
                "${d.optString("manufacturer")} ${d.optString("model")}\n" +
                "Android ${d.optString("android_version")} • API ${d.optInt("sdk_int")}\n" +
                "RAM: ${d.optLong("ram_total_mb") / 1024.0} GB\n" +
                "Armazenamento: ${d.optLong("storage_total_mb") / 1024.0} GB\n" +
                "Bateria: ${d.optInt("battery_percent")}%\n" +
                "Rede: ${d.optString("network_type")}\n" +
                "IP: ${d.optString("local_ip")}"
            ).setPositiveButton("OK", null).show()
    }

    /**
     * infoButton stays enabled because showDeviceInfo runs synchronously and never uses the busy
     * state.
     */
    private fun setBusy(b: Boolean) {
        binding.progress.visibility = if (b) View.VISIBLE else View.GONE
        binding.activateButton.isEnabled = !b
        binding.syncButton.isEnabled = !b
        binding.diagnosticButton.isEnabled = !b
    }
    private fun message(t: String) = Snackbar.make(binding.root, t, Snackbar.LENGTH_LONG).show()
    /**
     * The scope is cancelled before super.onDestroy, so the ensureActive checks stop pending
     * coroutines from showing dialogs afterwards.
     */
    override fun onDestroy() { scope.cancel(); super.onDestroy() }
}
