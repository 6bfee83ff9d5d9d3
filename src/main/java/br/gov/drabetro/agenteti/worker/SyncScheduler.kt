package br.gov.drabetro.agenteti.worker

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import br.gov.drabetro.agenteti.security.SecureStore
import java.util.concurrent.TimeUnit

object SyncScheduler {
    const val WORK_NAME = "agente_ti_sync"

    /**
     * Keeps one periodic sync every `sync_interval` minutes (WorkManager's floor is 15). The same
     * interval keeps the work as it is; a changed one replaces it, first run one interval later.
     */
    fun schedule(context: Context) {
        val store = SecureStore(context)
        val minutes = store.getInt("sync_interval", 30).coerceAtLeast(15)
        val scheduled = store.getInt("scheduled_interval", 0)
        val changed = scheduled != 0 && scheduled != minutes
        val request = PeriodicWorkRequest.Builder(SyncWorker::class.java, minutes.toLong(), TimeUnit.MINUTES)
            .apply { if (changed) setInitialDelay(minutes.toLong(), TimeUnit.MINUTES) }
            .build()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            WORK_NAME, if (changed) ExistingPeriodicWorkPolicy.REPLACE else ExistingPeriodicWorkPolicy.KEEP, request)
        store.putInt("scheduled_interval", minutes)
    }
}
