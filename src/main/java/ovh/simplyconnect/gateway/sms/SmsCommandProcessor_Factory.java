/*
 * Supplies SmsCommandProcessor objects for Dagger from providers for a Context, two DAOs and an
 * MmsCommandSender. create stores the providers. Each get resolves all four and passes them to
 * newInstance, which calls the constructor. The processor therefore receives the MMS sender as a
 * finished object and depends on whatever binding backs that provider.
 */
package ovh.simplyconnect.gateway.sms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.local.DispatchEventDao;
import ovh.simplyconnect.gateway.data.local.SmsCommandDao;
import ovh.simplyconnect.gateway.mms.MmsCommandSender;

public final class SmsCommandProcessor_Factory implements Factory<SmsCommandProcessor> {
  private final Provider<Context> contextProvider;

  private final Provider<SmsCommandDao> commandsProvider;

  private final Provider<DispatchEventDao> eventsProvider;

  /**
   * Holding this as a provider means the MMS sender is built only when get runs, not when the
   * factory is created.
   */
  private final Provider<MmsCommandSender> mmsProvider;

  /**
   * The constructor is private, so factories come only from create.
   */
  private SmsCommandProcessor_Factory(Provider<Context> contextProvider,
      Provider<SmsCommandDao> commandsProvider, Provider<DispatchEventDao> eventsProvider,
      Provider<MmsCommandSender> mmsProvider) {
    this.contextProvider = contextProvider;
    this.commandsProvider = commandsProvider;
    this.eventsProvider = eventsProvider;
    this.mmsProvider = mmsProvider;
  }

  /**
   * Resolves all four providers on every call and builds a new processor. Each call asks the MMS
   * provider again, so two processors share a sender only if that binding returns the same object.
   */
  @Override
  public SmsCommandProcessor get() {
    return newInstance(contextProvider.get(), commandsProvider.get(), eventsProvider.get(), mmsProvider.get());
  }

  public static SmsCommandProcessor_Factory create(Provider<Context> contextProvider,
      Provider<SmsCommandDao> commandsProvider, Provider<DispatchEventDao> eventsProvider,
      Provider<MmsCommandSender> mmsProvider) {
    return new SmsCommandProcessor_Factory(contextProvider, commandsProvider, eventsProvider, mmsProvider);
  }

  /**
   * Builds a processor directly from resolved objects in constructor order, with no providers
   * involved.
   */
  public static SmsCommandProcessor newInstance(Context context, SmsCommandDao commands,
      DispatchEventDao events, MmsCommandSender mms) {
    return new SmsCommandProcessor(context, commands, events, mms);
  }
}
