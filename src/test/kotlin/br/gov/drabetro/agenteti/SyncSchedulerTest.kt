package br.gov.drabetro.agenteti

import androidx.work.WorkInfo
import androidx.work.WorkManager
import br.gov.drabetro.agenteti.repository.AgentRepository
import br.gov.drabetro.agenteti.security.SecureStore
import br.gov.drabetro.agenteti.worker.SyncScheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SyncSchedulerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = SecureStore(app)

    @Before
    fun start() = startWorkManager()

    private fun works() = WorkManager.getInstance(app).getWorkInfosForUniqueWork(SyncScheduler.WORK_NAME).get().filter { !it.state.isFinished }

    @Test
    fun activationSchedulesOneBackgroundSyncThatReachesTheServer() {
        AgentRepository(app).activate(StandInServer.url, StandInServer.code(), "PAT-0303", "Ana Reis", "Almoxarifado", "", "", "")
        waitUntil { store.get("last_sync").isNotEmpty() }
        assertTrue(StandInServer.lines.any { it.startsWith("sincronizar.php agent=${store.get("agent_id")} OK patrimonio=PAT-0303") })
        val work = works().single()
        SyncScheduler.schedule(app)
        assertEquals(work.id, works().single().id)
    }

    @Test
    fun failedSyncIsRetriedAndANewIntervalReplacesTheWork() {
        store.put("server", "https://localhost:1/api"); store.put("agent_id", "TAB-0001"); store.put("token", "abc")
        SyncScheduler.schedule(app)
        waitUntil { works().single().let { it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount == 1 } }
        val first = works().single().id
        store.putInt("sync_interval", 60)
        SyncScheduler.schedule(app)
        assertNotEquals(first, works().single().id)
    }
}
