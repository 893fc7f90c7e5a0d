/*
 * Fills an already built MmsStatusReceiver with an event DAO, a command DAO and a work scheduler
 * after the object exists, so the receiver does not take them through its constructor. create
 * stores the three providers; injectMembers resolves each one and passes it to a static setter.
 * Each static setter writes one field and can also be called on its own.
 */
package ovh.simplyconnect.gateway.mms;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.local.DispatchEventDao;
import ovh.simplyconnect.gateway.data.local.SmsCommandDao;
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler;

public final class MmsStatusReceiver_MembersInjector implements MembersInjector<MmsStatusReceiver> {
  private final Provider<DispatchEventDao> eventsProvider;

  private final Provider<SmsCommandDao> commandsProvider;

  private final Provider<GatewayWorkScheduler> workSchedulerProvider;

  /**
   * The constructor is private, so injectors come only from create.
   */
  private MmsStatusReceiver_MembersInjector(Provider<DispatchEventDao> eventsProvider,
      Provider<SmsCommandDao> commandsProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    this.eventsProvider = eventsProvider;
    this.commandsProvider = commandsProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  /**
   * Resolves and sets the fields in a fixed order: events, commands, then the work scheduler. If a
   * provider throws, the fields set before it keep their new values and the rest stay unset.
   */
  @Override
  public void injectMembers(MmsStatusReceiver instance) {
    injectEvents(instance, eventsProvider.get());
    injectCommands(instance, commandsProvider.get());
    injectWorkScheduler(instance, workSchedulerProvider.get());
  }

  public static MembersInjector<MmsStatusReceiver> create(
      Provider<DispatchEventDao> eventsProvider, Provider<SmsCommandDao> commandsProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    return new MmsStatusReceiver_MembersInjector(eventsProvider, commandsProvider, workSchedulerProvider);
  }

  /**
   * Writes the field directly from another class, so the field on MmsStatusReceiver must stay
   * visible within this package.
   */
  public static void injectEvents(MmsStatusReceiver instance, DispatchEventDao events) {
    instance.events = events;
  }

  public static void injectCommands(MmsStatusReceiver instance, SmsCommandDao commands) {
    instance.commands = commands;
  }

  /**
   * Replaces any scheduler already held by the receiver; repeated injection keeps only the last
   * value.
   */
  public static void injectWorkScheduler(MmsStatusReceiver instance,
      GatewayWorkScheduler workScheduler) {
    instance.workScheduler = workScheduler;
  }
}
