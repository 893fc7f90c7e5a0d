/*
 * Sets a HiltWorkerFactory and a GatewayWorkScheduler on a GatewayApplication. The create method
 * wraps the two providers, and injectMembers fetches one value from each and passes it to the
 * matching static setter.
 */
package ovh.simplyconnect.gateway;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler;

public final class GatewayApplication_MembersInjector implements MembersInjector<GatewayApplication> {
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<GatewayWorkScheduler> workSchedulerProvider;

  private GatewayApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  @Override
  public void injectMembers(GatewayApplication instance) {
    // Each call asks the providers again, so the values returned depend on how the providers are
    // scoped; the factory is set before the scheduler.
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectWorkScheduler(instance, workSchedulerProvider.get());
  }

  public static MembersInjector<GatewayApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    return new GatewayApplication_MembersInjector(workerFactoryProvider, workSchedulerProvider);
  }

  /**
   * Static so a caller can set this one field without a provider; it assigns the field directly,
   * so workerFactory must be visible from this package.
   */
  public static void injectWorkerFactory(GatewayApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectWorkScheduler(GatewayApplication instance,
      GatewayWorkScheduler workScheduler) {
    instance.workScheduler = workScheduler;
  }
}
