/*
 * Builds GatewaySyncWorker instances from a Context and WorkerParameters supplied by the caller,
 * plus a runner drawn from an injected provider. It does not implement Factory because its get
 * takes arguments on each call.
 */
package ovh.simplyconnect.gateway.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

public final class GatewaySyncWorker_Factory {
  private final Provider<GatewaySyncRunner> runnerProvider;

  private GatewaySyncWorker_Factory(Provider<GatewaySyncRunner> runnerProvider) {
    this.runnerProvider = runnerProvider;
  }

  public GatewaySyncWorker get(Context context, WorkerParameters workerParams) {
    // A runner is drawn from the provider for every worker built.
    return newInstance(context, workerParams, runnerProvider.get());
  }

  public static GatewaySyncWorker_Factory create(Provider<GatewaySyncRunner> runnerProvider) {
    return new GatewaySyncWorker_Factory(runnerProvider);
  }

  public static GatewaySyncWorker newInstance(Context context, WorkerParameters workerParams,
      GatewaySyncRunner runner) {
    return new GatewaySyncWorker(context, workerParams, runner);
  }
}
