/*
 * Interface with one method, implemented by SingletonC, that injects a GatewayApplication.
 */
package ovh.simplyconnect.gateway;

public interface GatewayApplication_GeneratedInjector {
  void injectGatewayApplication(GatewayApplication gatewayApplication);
}
