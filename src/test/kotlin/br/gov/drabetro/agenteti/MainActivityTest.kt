package br.gov.drabetro.agenteti

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import br.gov.drabetro.agenteti.databinding.ActivityMainBinding
import br.gov.drabetro.agenteti.repository.AgentRepository
import br.gov.drabetro.agenteti.security.SecureStore
import br.gov.drabetro.agenteti.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = SecureStore(app)

    @Before
    fun start() = startWorkManager()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup()
    private fun views(activity: Activity) = ActivityMainBinding.bind(activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))
    private fun snackbar(activity: Activity) = activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString()
    private fun dialogMessage() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    private fun clickAndWait(views: ActivityMainBinding, button: View) {
        button.performClick()
        waitUntil { views.progress.visibility == View.GONE }
    }

    private fun activate(views: ActivityMainBinding, server: String, code: String) {
        views.server.setText(server)
        views.activationCode.setText(code)
        views.patrimony.setText("PAT-0101")
        views.responsible.setText("Maria Souza")
        views.department.setText("Protocolo")
        clickAndWait(views, views.activateButton)
    }

    private fun activatedAgent(): String {
        AgentRepository(app).activate(StandInServer.url, StandInServer.code(), "PAT-0202", "João Lima", "Financeiro", "", "", "")
        return store.get("agent_id")
    }

    @Test
    fun launchShowsTheActivationFormWhenNothingIsStored() {
        val views = views(launch().get())
        assertEquals(View.VISIBLE, views.activationPanel.visibility)
        assertEquals(View.GONE, views.activePanel.visibility)
    }

    @Test
    fun launchShowsTheStoredAgentWhenActivated() {
        store.put("agent_id", "TAB-0042"); store.put("token", "abc"); store.put("patrimonio", "PAT-0042")
        val views = views(launch().get())
        assertEquals(View.GONE, views.activationPanel.visibility)
        assertEquals(View.VISIBLE, views.activePanel.visibility)
        assertEquals("TAB-0042", views.agentId.text.toString())
        assertEquals("PAT-0042", views.patrimonyValue.text.toString())
        assertEquals(Build.MODEL, views.modelValue.text.toString())
        assertEquals("Ainda não realizada", views.lastSyncValue.text.toString())
    }

    @Test
    fun activationEnrolsWithTheServerAndLastsAcrossRecreation() {
        val controller = launch()
        var views = views(controller.get())
        activate(views, StandInServer.url, StandInServer.code())
        assertEquals("Inventário ativado com sucesso.", snackbar(controller.get()))
        assertEquals(View.VISIBLE, views.activePanel.visibility)
        val agent = views.agentId.text.toString()
        assertTrue(StandInServer.lines.any { it.startsWith("registrar.php agent=$agent OK patrimonio=PAT-0101") })
        views = views(controller.recreate().get())
        assertEquals(View.VISIBLE, views.activePanel.visibility)
        assertEquals(agent, views.agentId.text.toString())
    }

    @Test
    fun activationShowsWhyItWasRefused() {
        val controller = launch()
        val views = views(controller.get())
        activate(views, "http://localhost/manutencao_ti/api/tablets", "AB12-CD34")
        assertEquals("Informe um endereço HTTPS.", snackbar(controller.get()))
        activate(views, StandInServer.url, "NAO-EXISTE")
        assertEquals("Código de ativação inexistente ou já utilizado.", snackbar(controller.get()))
        assertEquals(View.VISIBLE, views.activationPanel.visibility)
    }

    @Test
    fun syncNowSendsTheInventoryAndShowsTheNewLastSync() {
        val agent = activatedAgent()
        waitUntil { store.get("last_sync").isNotEmpty() } // the background sync that activation scheduled
        store.put("last_sync", "01/01/2026 08:00")
        val views = views(launch().get())
        clickAndWait(views, views.syncButton)
        val lastSync = views.lastSyncValue.text.toString()
        assertTrue(lastSync, lastSync != "01/01/2026 08:00" && Regex("""\d\d/\d\d/\d{4} \d\d:\d\d""").matches(lastSync))
        assertEquals(2, StandInServer.lines.count { it.startsWith("sincronizar.php agent=$agent OK patrimonio=PAT-0202 model=${Build.MODEL}") && it.endsWith("apps=1") })
    }

    @Test
    fun diagnosticShowsTheAgentStatusAndServerTime() {
        activatedAgent()
        val views = views(launch().get())
        clickAndWait(views, views.diagnosticButton)
        val message = dialogMessage()
        assertTrue(message, message.contains("Agente: ATIVO") && Regex("""Horário do servidor: \d{4}-\d\d-\d\d \d\d:\d\d:\d\d""").containsMatchIn(message))
    }

    @Test
    fun diagnosticWithAnUnknownTokenShowsTheServerMessage() {
        store.put("server", StandInServer.url); store.put("agent_id", "TAB-9999"); store.put("token", "desconhecido")
        val views = views(launch().get())
        clickAndWait(views, views.diagnosticButton)
        assertEquals("Agente não autorizado: identificação ou token inválido.", dialogMessage())
    }

    @Test
    fun closingTheScreenDuringADiagnosticShowsNoDialog() {
        val controller = launch()
        val views = views(controller.get())
        ServerSocket(0).use { silent ->
            store.put("server", "https://localhost:${silent.localPort}"); store.put("agent_id", "TAB-0042"); store.put("token", "abc")
            views.diagnosticButton.performClick()
            shadowOf(Looper.getMainLooper()).idle()
            controller.pause().stop().destroy()
        }
        waitUntil { views.progress.visibility == View.GONE }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deviceInformationShowsModelSystemAndBattery() {
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 50))
        val views = views(launch().get())
        views.infoButton.performClick()
        val message = dialogMessage()
        assertTrue(message, message.startsWith("${Build.MANUFACTURER} ${Build.MODEL}\nAndroid ${Build.VERSION.RELEASE} • API 35\n"))
        assertTrue(message, message.contains("Bateria: 90%"))
    }
}
