package br.gov.drabetro.agenteti.worker

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import br.gov.drabetro.agenteti.repository.AgentRepository

/** Background inventory sync; retried when the network or the server fails. */
class SyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result = try {
        AgentRepository(applicationContext).sync()
        Result.success()
    } catch (e: Exception) {
        Result.retry()
    }
}
