/*
 * Adapts GatewaySyncWorker_Factory to the assisted-factory interface. create(Context,
 * WorkerParameters) forwards both arguments to the delegate, which adds a runner from its own
 * provider. The two static methods wrap a new adapter in an InstanceFactory, so every get() on
 * that wrapper returns that one adapter.
 */
package ovh.simplyconnect.gateway.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class GatewaySyncWorker_AssistedFactory_Impl implements GatewaySyncWorker_AssistedFactory {
  private final GatewaySyncWorker_Factory delegateFactory;

  GatewaySyncWorker_AssistedFactory_Impl(GatewaySyncWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public GatewaySyncWorker create(Context context, WorkerParameters workerParams) {
    // Context and parameters come from the caller each time a worker is made; only the runner
    // comes from the delegate's provider.
    return delegateFactory.get(context, workerParams);
  }

  /**
   * The two overloads differ only in the Provider type they return; each call creates a separate
   * adapter.
   */
  public static Provider<GatewaySyncWorker_AssistedFactory> create(
      GatewaySyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GatewaySyncWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<GatewaySyncWorker_AssistedFactory> createFactoryProvider(
      GatewaySyncWorker_Factory delegateFactory) {
    return InstanceFactory.create(new GatewaySyncWorker_AssistedFactory_Impl(delegateFactory));
  }
}
