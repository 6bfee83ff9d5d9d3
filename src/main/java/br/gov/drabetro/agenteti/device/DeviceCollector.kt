/*
 * Builds a one-shot JSON snapshot of the device for reporting. It covers hashed identifiers, OS
 * build details, memory and storage in mebibytes, battery, network and screen values, and entries
 * read from SecureStore. collect is the entry point. It calls the private helpers battery,
 * networkType and localIp, and calls trackedApps only when includeApps is true. Where a source is
 * unavailable, the helpers put placeholder values in the output. Nothing is kept between calls,
 * and each collect call opens its own SecureStore.
 */
package br.gov.drabetro.agenteti.device

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Build
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import br.gov.drabetro.agenteti.security.SecureStore
import org.json.JSONArray
import org.json.JSONObject
import java.net.Inet4Address
import java.net.NetworkInterface
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DeviceCollector {
    fun sha256(value: String): String {
        // toByteArray uses UTF-8, and the 32-byte digest becomes 64 lowercase hex characters
        // because "%02x" pads each byte to two digits.
        val digest = MessageDigest.getInstance("SHA-256").digest(value.toByteArray())
        return digest.joinToString("") { "%02x".format(it) }
    }

    private fun networkType(context: Context): String {
        val manager = context.getSystemService(ConnectivityManager::class.java)
        // A null capabilities object means there is no active network, or its capabilities are
        // unknown.
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return "SEM CONEXÃO"

        // The first matching branch wins, so a network with both Wi-Fi and cellular transports
        // reports "WI-FI".
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "WI-FI"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "REDE MÓVEL"
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ETHERNET"
            else -> "OUTRA"
        }
    }

    private fun localIp(): String {
        return try {
            // Takes the first non-loopback IPv4 address across all interfaces in enumeration
            // order. It returns an empty string when there is none or when any exception is
            // thrown.
            NetworkInterface.getNetworkInterfaces().toList()
                .flatMap { network -> network.inetAddresses.toList() }
                .firstOrNull { address -> !address.isLoopbackAddress && address is Inet4Address }
                ?.hostAddress
                .orEmpty()
        } catch (_: Exception) {
            ""
        }
    }

    private fun battery(context: Context): JSONObject {
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything. A null result gives an empty object, and collect's opt* reads then fall back
        // to 0, false or an empty string.
        val intent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            ?: return JSONObject()
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
        val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        val plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        // A full battery counts as charging.
        val charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL

        // The percent value is level*100/scale clamped to 0..100. For example, level 45 with scale
        // 50 gives 90, and a missing level (-1) gives -1, which is clamped to 0. The temperature
        // extra is in tenths of a degree, so 312 becomes 31.2.
        return JSONObject()
            .put("percent", if (scale > 0) ((level * 100) / scale).coerceIn(0, 100) else 0)
            .put("charging", charging)
            .put("temperature", intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0)
            .put("status", when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "CARREGANDO"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "DESCARREGANDO"
                BatteryManager.BATTERY_STATUS_FULL -> "CHEIA"
                else -> "N/I"
            })
            .put("source", when (plugged) {
                BatteryManager.BATTERY_PLUGGED_AC -> "TOMADA"
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "SEM FIO"
                else -> "BATERIA"
            })
    }

    private fun trackedApps(context: Context, store: SecureStore): JSONArray {
        val list = JSONArray()
        val catalog = JSONArray(store.get("tracked_apps", "[]"))
        val pm = context.packageManager

        for (index in 0 until catalog.length()) {
            // Entries that are not objects, or that have a blank package_name, are skipped.
            val app = catalog.optJSONObject(index) ?: continue
            val packageName = app.optString("package_name")
            if (packageName.isBlank()) continue
            // These defaults describe an app that is not installed and are overwritten only if the
            // lookup succeeds.
            val item = JSONObject()
                .put("package", packageName)
                .put("label", app.optString("label", packageName))
                .put("installed", false)
                .put("version_name", "")
                .put("version_code", 0)
                .put("system_app", false)

            // On NameNotFoundException the defaults are kept, so apps that are not installed still
            // appear with installed=false.
            try {
                val info = pm.getPackageInfo(packageName, 0)
                val appInfo = info.applicationInfo
                // longVersionCode exists from API 28 (P) onward; older releases use the int
                // versionCode widened to Long.
                item.put("installed", true)
                    .put("version_name", info.versionName.orEmpty())
                    .put("version_code", if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong())
                    .put("system_app", appInfo != null && (appInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0)
                // The system label replaces the catalog label whenever application info is
                // available.
                if (appInfo != null) item.put("label", pm.getApplicationLabel(appInfo).toString())
            } catch (_: PackageManager.NameNotFoundException) {
            }

            list.put(item)
        }

        return list
    }

    fun collect(context: Context, includeApps: Boolean): JSONObject {
        val store = SecureStore(context)
        // A null ANDROID_ID becomes an empty string, which is still hashed.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        val fingerprint = "$androidId|${Build.MANUFACTURER}|${Build.MODEL}|${Build.PRODUCT}"
        val activityManager = context.getSystemService(ActivityManager::class.java)
        // getMemoryInfo fills the MemoryInfo object in place, so it is passed through also.
        val memory = ActivityManager.MemoryInfo().also(activityManager::getMemoryInfo)
        val storage = StatFs(Environment.getDataDirectory().absolutePath)
        // The byte count is divided down to MiB after multiplying, so the block count is not
        // truncated. For example, 4096-byte blocks × 1,000,000 gives 4,096,000,000 bytes, which is
        // 3906 MiB.
        val storageTotal = (storage.blockSizeLong * storage.blockCountLong) / 1_048_576L
        val storageFree = (storage.blockSizeLong * storage.availableBlocksLong) / 1_048_576L
        val metrics = context.resources.displayMetrics
        val batteryInfo = battery(context)

        // The device is a TABLET when smallestScreenWidthDp is at least 600 (600 gives TABLET, 411
        // gives SMARTPHONE). collected_at uses the device's default time zone with no zone suffix,
        // and the apps array is added only when includeApps is true.
        return JSONObject()
            .put("fingerprint_hash", sha256(fingerprint))
            .put("android_id_hash", sha256(androidId))
            .put("device_type", if (context.resources.configuration.smallestScreenWidthDp >= 600) "TABLET" else "SMARTPHONE")
            .put("manufacturer", Build.MANUFACTURER)
            .put("brand", Build.BRAND)
            .put("model", Build.MODEL)
            .put("device_name", Build.DEVICE)
            .put("android_version", Build.VERSION.RELEASE)
            .put("sdk_int", Build.VERSION.SDK_INT)
            .put("security_patch", Build.VERSION.SECURITY_PATCH)
            .put("build_id", Build.ID)
            .put("build_fingerprint", Build.FINGERPRINT)
            .put("architecture", Build.SUPPORTED_ABIS.joinToString(","))
            .put("cpu_cores", Runtime.getRuntime().availableProcessors())
            .put("ram_total_mb", memory.totalMem / 1_048_576L)
            .put("ram_available_mb", memory.availMem / 1_048_576L)
            .put("storage_total_mb", storageTotal)
            .put("storage_free_mb", storageFree)
            .put("battery_percent", batteryInfo.optInt("percent"))
            .put("battery_charging", batteryInfo.optBoolean("charging"))
            .put("battery_temperature", batteryInfo.optDouble("temperature", 0.0))
            .put("battery_status", batteryInfo.optString("status"))
            .put("battery_source", batteryInfo.optString("source"))
            .put("network_type", networkType(context))
            .put("local_ip", localIp())
            .put("screen_resolution", "${metrics.widthPixels}x${metrics.heightPixels}")
            .put("screen_density", "${metrics.densityDpi} dpi")
            .put("app_version", "1.0.0")
            .put("app_version_code", 1)
            .put("patrimonio", store.get("patrimonio"))
            .put("responsavel_nome", store.get("responsavel"))
            .put("setor", store.get("setor"))
            .put("collected_at", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            .apply { if (includeApps) put("apps", trackedApps(context, store)) }
    }
}
