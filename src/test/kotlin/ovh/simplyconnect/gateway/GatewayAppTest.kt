package ovh.simplyconnect.gateway

import android.Manifest
import android.telephony.SubscriptionManager
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import dagger.hilt.android.EntryPointAccessors
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder
import ovh.simplyconnect.gateway.data.identity.GatewayIdentity
import ovh.simplyconnect.gateway.data.identity.StoredEndpoint
import ovh.simplyconnect.gateway.mms.MmsReceivedReceiver
import ovh.simplyconnect.gateway.stubs.AndroidKeyStoreStub
import ovh.simplyconnect.gateway.stubs.GatewayServerStub
import ovh.simplyconnect.gateway.sync.GatewaySyncWorker

/**
 * The app as Robolectric starts it, with the keystore and server stand-ins in place.
 */
@RunWith(RobolectricTestRunner::class)
abstract class GatewayAppTest {
    /**
     * Each test instance gets its own server, started before the test and closed after it.
     */
    protected val server = GatewayServerStub()
    /**
     * A getter, so every read returns the application Robolectric created for the current test.
     */
    protected val app: GatewayApplication get() = ApplicationProvider.getApplicationContext()
    /**
     * Hilt bindings are reached through MmsReceivedReceiver's entry point.
     */
    protected val deps: MmsReceivedReceiver.Dependencies
        get() = EntryPointAccessors.fromApplication(app, MmsReceivedReceiver.Dependencies::class.java)

    @Before
    fun startStandIns() {
        // FileProvider keeps the folders of the first app that asked, but every test has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        AndroidKeyStoreStub.install()
        server.start()
    }

    @After
    fun stopServer() {
        server.close()
    }

    /** Active SIMs in slots 0, 1, … with subscription ids 1, 2, … */
    protected fun simCards(count: Int) {
        // The permission is granted first so the app can read the subscription list. Example:
        // simCards(2) gives ids 1 and 2 in slots 0 and 1, named "SIM 1" and "SIM 2".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(SubscriptionManager::class.java)).setActiveSubscriptionInfos(
            *Array(count) { SubscriptionInfoBuilder.newBuilder().setId(it + 1).setSimSlotIndex(it).setDisplayName("SIM ${it + 1}").buildSubscriptionInfo() },
        )
    }

    /** Stores an identity whose token the stand-in issued, with one endpoint per subscription id. */
    protected fun paired(vararg subscriptionIds: Int, rotatedAt: Instant = Instant.now()) = runBlocking {
        // Example: paired(1, 2) stores endpoint-1 for subscription "1" with number +33600000001 in
        // slot 0, and endpoint-2 for "2" with +33600000002 in slot 1. The slot is the id minus 1,
        // matching simCards.
        deps.store().save(
            GatewayIdentity(
                agentId = "agent-1",
                agentName = "Gateway",
                workspaceId = "workspace-1",
                workspaceName = "Test workspace",
                token = server.issueToken(),
                endpoints = subscriptionIds.map { StoredEndpoint("endpoint-$it", "$it", "SIM $it", "+3360000000$it", it - 1) },
                credentialRotatedAtEpochSeconds = rotatedAt.epochSecond,
            ),
        )
    }

    /** Runs one sync as WorkManager would, through the app's own worker factory. */
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    protected fun sync(): ListenableWorker.Result {
        // app.workerFactory gives the worker the same injected dependencies it has when
        // WorkManager runs it.
        val worker = TestListenableWorkerBuilder<GatewaySyncWorker>(app).setWorkerFactory(app.workerFactory).build()
        // Off the main thread, so that callbacks posted to the main looper can run meanwhile.
        val run = GlobalScope.async(Dispatchers.IO) { worker.doWork() }
        // Polling keeps the main looper drained while the worker runs. await then only returns the
        // result, or rethrows its failure.
        eventually { run.isCompleted }
        return runBlocking { run.await() }
    }

    /** Waits for work that a receiver finishes off the main thread. */
    protected fun eventually(condition: () -> Boolean) {
        // Gives up after 10 seconds; check throws IllegalStateException with the message.
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "Condition not met in time" }
            // Each round drains the main looper, then sleeps 20 ms so that background threads can
            // progress.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
