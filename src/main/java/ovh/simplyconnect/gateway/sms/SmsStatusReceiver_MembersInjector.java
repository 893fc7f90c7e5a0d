/*
 * Fills an already built SmsStatusReceiver with the event DAO, the command DAO and the work
 * scheduler after the object exists. create captures the three providers. injectMembers resolves
 * them in order and passes each value to a static setter, which writes one field and can also be
 * called alone to set that single dependency.
 */
package ovh.simplyconnect.gateway.sms;

import dagger.MembersInjector;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.local.DispatchEventDao;
import ovh.simplyconnect.gateway.data.local.SmsCommandDao;
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler;

public final class SmsStatusReceiver_MembersInjector implements MembersInjector<SmsStatusReceiver> {
  private final Provider<DispatchEventDao> eventsProvider;

  private final Provider<SmsCommandDao> commandsProvider;

  private final Provider<GatewayWorkScheduler> workSchedulerProvider;

  /**
   * The constructor is private, so injectors come only from create.
   */
  private SmsStatusReceiver_MembersInjector(Provider<DispatchEventDao> eventsProvider,
      Provider<SmsCommandDao> commandsProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    this.eventsProvider = eventsProvider;
    this.commandsProvider = commandsProvider;
    this.workSchedulerProvider = workSchedulerProvider;
  }

  /**
   * Resolves and assigns events, then commands, then the scheduler. If a provider throws, the
   * fields already assigned keep their new values and the remaining ones are left as they were.
   */
  @Override
  public void injectMembers(SmsStatusReceiver instance) {
    injectEvents(instance, eventsProvider.get());
    injectCommands(instance, commandsProvider.get());
    injectWorkScheduler(instance, workSchedulerProvider.get());
  }

  public static MembersInjector<SmsStatusReceiver> create(Provider<DispatchEventDao> eventsProvider,
      Provider<SmsCommandDao> commandsProvider,
      Provider<GatewayWorkScheduler> workSchedulerProvider) {
    return new SmsStatusReceiver_MembersInjector(eventsProvider, commandsProvider, workSchedulerProvider);
  }

  /**
   * Assigns the field directly, so SmsStatusReceiver must keep the events field accessible to
   * classes in this package.
   */
  public static void injectEvents(SmsStatusReceiver instance, DispatchEventDao events) {
    instance.events = events;
  }

  public static void injectCommands(SmsStatusReceiver instance, SmsCommandDao commands) {
    instance.commands = commands;
  }

  /**
   * Replaces any scheduler already set; repeated injection keeps only the most recent value.
   */
  public static void injectWorkScheduler(SmsStatusReceiver instance,
      GatewayWorkScheduler workScheduler) {
    instance.workScheduler = workScheduler;
  }
}
