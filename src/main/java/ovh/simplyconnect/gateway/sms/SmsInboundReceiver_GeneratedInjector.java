/*
 * Declares the one method through which an SmsInboundReceiver instance gets its fields injected.
 */
package ovh.simplyconnect.gateway.sms;

public interface SmsInboundReceiver_GeneratedInjector {
  void injectSmsInboundReceiver(SmsInboundReceiver smsInboundReceiver);
}
