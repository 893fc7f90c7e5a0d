/*
 * Builds GatewaySyncRunner objects from a repository and an SMS command processor. create only
 * stores the two providers. get() resolves both providers and passes the results to newInstance,
 * which calls the runner's constructor.
 */
package ovh.simplyconnect.gateway.sync;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.domain.GatewayRepository;
import ovh.simplyconnect.gateway.sms.SmsCommandProcessor;

public final class GatewaySyncRunner_Factory implements Factory<GatewaySyncRunner> {
  private final Provider<GatewayRepository> repositoryProvider;

  private final Provider<SmsCommandProcessor> processorProvider;

  private GatewaySyncRunner_Factory(Provider<GatewayRepository> repositoryProvider,
      Provider<SmsCommandProcessor> processorProvider) {
    this.repositoryProvider = repositoryProvider;
    this.processorProvider = processorProvider;
  }

  @Override
  public GatewaySyncRunner get() {
    // Both providers are asked on every call, repository first, and each call constructs a new
    // runner.
    return newInstance(repositoryProvider.get(), processorProvider.get());
  }

  public static GatewaySyncRunner_Factory create(Provider<GatewayRepository> repositoryProvider,
      Provider<SmsCommandProcessor> processorProvider) {
    return new GatewaySyncRunner_Factory(repositoryProvider, processorProvider);
  }

  /**
   * Lets code that already holds both dependencies build a runner without any providers.
   */
  public static GatewaySyncRunner newInstance(GatewayRepository repository,
      SmsCommandProcessor processor) {
    return new GatewaySyncRunner(repository, processor);
  }
}
