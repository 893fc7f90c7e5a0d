/*
 * Declares the one method through which an MmsStatusReceiver instance gets its fields injected.
 */
package ovh.simplyconnect.gateway.mms;

public interface MmsStatusReceiver_GeneratedInjector {
  void injectMmsStatusReceiver(MmsStatusReceiver mmsStatusReceiver);
}
