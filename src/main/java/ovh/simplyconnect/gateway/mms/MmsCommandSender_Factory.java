/*
 * Supplies MmsCommandSender objects for Dagger from providers for a Context and two DAOs. create
 * stores the providers; get resolves all three and hands them to newInstance, which calls the
 * constructor.
 */
package ovh.simplyconnect.gateway.mms;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.local.DispatchEventDao;
import ovh.simplyconnect.gateway.data.local.SmsCommandDao;

public final class MmsCommandSender_Factory implements Factory<MmsCommandSender> {
  private final Provider<Context> contextProvider;

  private final Provider<SmsCommandDao> commandsProvider;

  private final Provider<DispatchEventDao> eventsProvider;

  /**
   * The constructor is private, so factories come only from create.
   */
  private MmsCommandSender_Factory(Provider<Context> contextProvider,
      Provider<SmsCommandDao> commandsProvider, Provider<DispatchEventDao> eventsProvider) {
    this.contextProvider = contextProvider;
    this.commandsProvider = commandsProvider;
    this.eventsProvider = eventsProvider;
  }

  /**
   * Resolves the context, command and event providers on each call, so every call returns a fresh
   * sender even when the providers return shared objects.
   */
  @Override
  public MmsCommandSender get() {
    return newInstance(contextProvider.get(), commandsProvider.get(), eventsProvider.get());
  }

  public static MmsCommandSender_Factory create(Provider<Context> contextProvider,
      Provider<SmsCommandDao> commandsProvider, Provider<DispatchEventDao> eventsProvider) {
    return new MmsCommandSender_Factory(contextProvider, commandsProvider, eventsProvider);
  }

  /**
   * Builds a sender directly from resolved objects, passing them to the constructor unchanged.
   */
  public static MmsCommandSender newInstance(Context context, SmsCommandDao commands,
      DispatchEventDao events) {
    return new MmsCommandSender(context, commands, events);
  }
}
