package br.gov.drabetro.agenteti

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.BatteryManager
import br.gov.drabetro.agenteti.device.DeviceCollector
import br.gov.drabetro.agenteti.security.SecureStore
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceCollectorTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun trackedAppsReportInstalledAndMissingPackagesAndDropNameless() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "br.gov.exemplo.planilha"; versionName = "2.1"; longVersionCode = 21
            applicationInfo = ApplicationInfo().apply { packageName = "br.gov.exemplo.planilha"; nonLocalizedLabel = "Planilha Oficial" }
        })
        SecureStore(app).put("tracked_apps", JSONArray()
            .put(JSONObject().put("package_name", "br.gov.exemplo.planilha").put("label", "Planilha"))
            .put(JSONObject().put("package_name", "br.gov.exemplo.ausente").put("label", "Ausente"))
            .put(JSONObject().put("label", "Sem pacote")).toString())
        val apps = DeviceCollector.collect(app, true).getJSONArray("apps")
        assertEquals(2, apps.length())
        val installed = apps.getJSONObject(0)
        assertEquals(listOf(true, "2.1", 21L, "Planilha Oficial"), listOf(installed.get("installed"), installed.get("version_name"), installed.getLong("version_code"), installed.get("label")))
        val missing = apps.getJSONObject(1)
        assertEquals(listOf(false, "", 0L, "Ausente"), listOf(missing.get("installed"), missing.get("version_name"), missing.getLong("version_code"), missing.get("label")))
    }

    private fun battery(): List<Any> = DeviceCollector.collect(app, false).run {
        listOf(getInt("battery_percent"), getBoolean("battery_charging"), getDouble("battery_temperature"), getString("battery_status"), getString("battery_source"))
    }

    private fun sendBattery(level: Int, status: Int, plugged: Int) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
        .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status)
        .putExtra(BatteryManager.EXTRA_PLUGGED, plugged).putExtra(BatteryManager.EXTRA_TEMPERATURE, 315))

    @Test
    fun batteryFiguresFollowTheStickyBroadcast() {
        assertEquals(listOf(0, false, 0.0, "", ""), battery())
        sendBattery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC)
        assertEquals(listOf(100, true, 31.5, "CHEIA", "TOMADA"), battery())
        sendBattery(-1, BatteryManager.BATTERY_STATUS_DISCHARGING, 0)
        assertEquals(listOf(0, false, 31.5, "DESCARREGANDO", "BATERIA"), battery())
    }
}
