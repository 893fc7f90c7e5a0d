/*
 * Declares a single method that injects dependencies into a GatewayForegroundService.
 */
package ovh.simplyconnect.gateway.sync;

public interface GatewayForegroundService_GeneratedInjector {
  void injectGatewayForegroundService(GatewayForegroundService gatewayForegroundService);
}
