/*
 * Declares the one method through which an SmsStatusReceiver instance gets its fields injected.
 */
package ovh.simplyconnect.gateway.sms;

public interface SmsStatusReceiver_GeneratedInjector {
  void injectSmsStatusReceiver(SmsStatusReceiver smsStatusReceiver);
}
