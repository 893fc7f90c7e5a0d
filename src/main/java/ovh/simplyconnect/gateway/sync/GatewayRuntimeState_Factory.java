/*
 * Supplies GatewayRuntimeState objects that need no dependencies; a single shared factory serves
 * all callers, but each get() builds a new state.
 */
package ovh.simplyconnect.gateway.sync;

import dagger.internal.Factory;

public final class GatewayRuntimeState_Factory implements Factory<GatewayRuntimeState> {
  @Override
  public GatewayRuntimeState get() {
    return newInstance();
  }

  public static GatewayRuntimeState_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GatewayRuntimeState newInstance() {
    return new GatewayRuntimeState();
  }

  /**
   * The holder class delays building the shared factory until create first runs, and JVM class
   * initialization makes that single construction thread-safe.
   */
  private static final class InstanceHolder {
    static final GatewayRuntimeState_Factory INSTANCE = new GatewayRuntimeState_Factory();
  }
}
