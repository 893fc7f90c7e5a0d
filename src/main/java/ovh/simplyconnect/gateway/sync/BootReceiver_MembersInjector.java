/*
 * Fills a BootReceiver's scheduler field: create wraps a provider, and injectMembers takes one
 * scheduler from it per call and passes it to injectScheduler, which assigns the field directly.
 */
package ovh.simplyconnect.gateway.sync;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class BootReceiver_MembersInjector implements MembersInjector<BootReceiver> {
  private final Provider<GatewayWorkScheduler> schedulerProvider;

  private BootReceiver_MembersInjector(Provider<GatewayWorkScheduler> schedulerProvider) {
    this.schedulerProvider = schedulerProvider;
  }

  @Override
  public void injectMembers(BootReceiver instance) {
    // The provider is queried at injection time, not at construction, so each receiver gets
    // whatever the provider yields when it is injected.
    injectScheduler(instance, schedulerProvider.get());
  }

  public static MembersInjector<BootReceiver> create(
      Provider<GatewayWorkScheduler> schedulerProvider) {
    return new BootReceiver_MembersInjector(schedulerProvider);
  }

  public static void injectScheduler(BootReceiver instance, GatewayWorkScheduler scheduler) {
    instance.scheduler = scheduler;
  }
}
