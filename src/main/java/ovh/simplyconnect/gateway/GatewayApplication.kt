package ovh.simplyconnect.gateway

import androidx.hilt.work.HiltWorkerFactory
import androidx.work.Configuration
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler

/**
 * WorkManager is initialised on demand from this provider, so GatewaySyncWorker is built by the
 * HiltWorkerFactory with its sync runner.
 */
@HiltAndroidApp
class GatewayApplication : Hilt_GatewayApplication(), Configuration.Provider {
    /**
     * Hilt injects both fields during super.onCreate(), so neither may be read before that call
     * returns.
     */
    @Inject lateinit var workerFactory: HiltWorkerFactory
    @Inject lateinit var workScheduler: GatewayWorkScheduler

    /**
     * WorkManager reads this when it first initialises, which needs the injected factory; reading
     * it before injection throws UninitializedPropertyAccessException.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().setWorkerFactory(workerFactory).build()

    override fun onCreate() {
        super.onCreate()
        // Runs on every process start, so the periodic sync is requested even when the user never
        // opens the screen.
        workScheduler.schedulePeriodicSync()
    }
}
