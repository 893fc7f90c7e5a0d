/*
 * Fills an already built SmsInboundReceiver with the secure store, the inbound message DAO and the
 * work scheduler after the object exists. create stores the three providers; injectMembers
 * resolves each and hands it to a static setter. Each setter writes one field directly and can be
 * used on its own.
 */
package ovh.simplyconnect.gateway.sms;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore;
import ovh.simplyconnect.gateway.data.local.InboundMessageDao;
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler;

public final class SmsInboundReceiver_MembersInjector implements MembersInjector<SmsInboundReceiver> {
  private final Provider<SecureGatewayStore> storeProvider;

  private final Provider<InboundMessageDao> inboundProvider;

  private final Provider<GatewayWorkScheduler> workSchedulerProvider;

  /**
   * The constructor is private, so injectors come only from create.
   */
  private SmsInboundReceiver_MembersInjector(Provider<SecureGatewayStore> storeProvider,
      Provider<InboundMessageDao> inboundProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    this.storeProvider = storeProvider;
    this.inboundProvider = inboundProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  /**
   * Sets the store first, then the inbound DAO, then the scheduler. A provider that throws partway
   * leaves the earlier fields set and the later ones untouched.
   */
  @Override
  public void injectMembers(SmsInboundReceiver instance) {
    injectStore(instance, storeProvider.get());
    injectInbound(instance, inboundProvider.get());
    injectWorkScheduler(instance, workSchedulerProvider.get());
  }

  public static MembersInjector<SmsInboundReceiver> create(Provider<SecureGatewayStore> storeProvider,
      Provider<InboundMessageDao> inboundProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    return new SmsInboundReceiver_MembersInjector(storeProvider, inboundProvider, workSchedulerProvider);
  }

  /**
   * Direct field assignment from this class requires the receiver's store field to stay visible
   * within the package.
   */
  public static void injectStore(SmsInboundReceiver instance, SecureGatewayStore store) {
    instance.store = store;
  }

  public static void injectInbound(SmsInboundReceiver instance, InboundMessageDao inbound) {
    instance.inbound = inbound;
  }

  /**
   * Overwrites any scheduler the receiver already holds; after repeated injection only the last
   * value remains.
   */
  public static void injectWorkScheduler(SmsInboundReceiver instance,
      GatewayWorkScheduler workScheduler) {
    instance.workScheduler = workScheduler;
  }
}
