/*
 * Fills three fields of a GatewayForegroundService: the sync runner, the runtime state and the
 * work scheduler. create stores one provider for each field. Each injectMembers call then draws
 * one object from each provider and assigns it through the matching static injectX method. Those
 * static setters write the service's fields directly, so the fields must stay visible within this
 * package.
 */
package ovh.simplyconnect.gateway.sync;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class GatewayForegroundService_MembersInjector implements MembersInjector<GatewayForegroundService> {
  private final Provider<GatewaySyncRunner> syncRunnerProvider;

  private final Provider<GatewayRuntimeState> runtimeStateProvider;

  private final Provider<GatewayWorkScheduler> workSchedulerProvider;

  /**
   * The constructor is private, so create is the only way to build this injector.
   */
  private GatewayForegroundService_MembersInjector(Provider<GatewaySyncRunner> syncRunnerProvider,
      Provider<GatewayRuntimeState> runtimeStateProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    this.syncRunnerProvider = syncRunnerProvider;
    this.runtimeStateProvider = runtimeStateProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  @Override
  public void injectMembers(GatewayForegroundService instance) {
    // Injection happens in a fixed order: runner, then runtime state, then scheduler. Each
    // provider is asked once per injected service.
    injectSyncRunner(instance, syncRunnerProvider.get());
    injectRuntimeState(instance, runtimeStateProvider.get());
    injectWorkScheduler(instance, workSchedulerProvider.get());
  }

  public static MembersInjector<GatewayForegroundService> create(
      Provider<GatewaySyncRunner> syncRunnerProvider,
      Provider<GatewayRuntimeState> runtimeStateProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    return new GatewayForegroundService_MembersInjector(syncRunnerProvider, runtimeStateProvider, workSchedulerProvider);
  }

  /**
   * These static setters can also be called on their own by code that already holds the
   * dependency, without going through a provider.
   */
  public static void injectSyncRunner(GatewayForegroundService instance,
      GatewaySyncRunner syncRunner) {
    instance.syncRunner = syncRunner;
  }

  public static void injectRuntimeState(GatewayForegroundService instance,
      GatewayRuntimeState runtimeState) {
    instance.runtimeState = runtimeState;
  }

  public static void injectWorkScheduler(GatewayForegroundService instance,
      GatewayWorkScheduler workScheduler) {
    instance.workScheduler = workScheduler;
  }
}
