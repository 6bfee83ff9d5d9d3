package br.gov.drabetro.agenteti

import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.impl.WorkManagerImpl
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.util.Collections
import kotlin.concurrent.thread

/** The stand-in server of stubs/, started once for the test run as the README starts it. */
object StandInServer {
    private val port = ServerSocket(0).use { it.localPort }
    private val codes = (1..30).map { "TESTE-$it" }
    private var next = 0
    val url = "https://localhost:$port/manutencao_ti/api/tablets"
    val lines: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        val java = File(System.getProperty("java.home"), "bin/java").path
        val process = ProcessBuilder(listOf(java, "stubs/AgentServer.java", "--track=br.gov.drabetro.agenteti", "$port") + codes)
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val output = process.inputStream.bufferedReader()
        check(output.readLine().orEmpty().startsWith("listening")) { "the stand-in server did not start" }
        thread(isDaemon = true) { output.forEachLine { lines += it } }
    }

    fun code() = codes[next++]
}

/**
 * Does the host's part at app start: App Startup's provider from the manifest starts WorkManager. Each
 * test has a new application, as a new process would, so the last one's singletons are dropped first.
 */
fun startWorkManager() {
    listOf(WorkManagerImpl::class.java to "sDelegatedInstance", WorkManagerImpl::class.java to "sDefaultInstance",
        AppInitializer::class.java to "sInstance")
        .forEach { (type, field) -> type.getDeclaredField(field).apply { isAccessible = true }.set(null, null) }
    Robolectric.setupContentProvider(InitializationProvider::class.java, "br.gov.drabetro.agenteti.androidx-startup")
}

/** Runs the main looper until [done], for up to 20 seconds of IO work. */
fun waitUntil(done: () -> Boolean) {
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(100)
    }
    throw AssertionError("timed out")
}
