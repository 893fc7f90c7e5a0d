/*
 * Declares a single method that injects dependencies into a given BootReceiver.
 */
package ovh.simplyconnect.gateway.sync;

public interface BootReceiver_GeneratedInjector {
  void injectBootReceiver(BootReceiver bootReceiver);
}
