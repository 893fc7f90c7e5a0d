/*
 * Produces GatewayWorkScheduler objects from a Context provider. create wraps the provider. Each
 * get() fetches a context and builds a new scheduler through newInstance.
 */
package ovh.simplyconnect.gateway.sync;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class GatewayWorkScheduler_Factory implements Factory<GatewayWorkScheduler> {
  private final Provider<Context> contextProvider;

  private GatewayWorkScheduler_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public GatewayWorkScheduler get() {
    return newInstance(contextProvider.get());
  }

  public static GatewayWorkScheduler_Factory create(Provider<Context> contextProvider) {
    return new GatewayWorkScheduler_Factory(contextProvider);
  }

  /**
   * Code that already holds a Context can build a scheduler directly, without a provider.
   */
  public static GatewayWorkScheduler newInstance(Context context) {
    return new GatewayWorkScheduler(context);
  }
}
