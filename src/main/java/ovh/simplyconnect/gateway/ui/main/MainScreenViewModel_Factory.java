/*
 * Builds MainScreenViewModel from eleven dependencies: a Context, device metadata, subscriptions,
 * the default SMS role, permissions, the secure store, the repository, the work scheduler,
 * telemetry, runtime state and the database. create stores one provider for each dependency. get()
 * resolves all eleven and hands them to newInstance, which calls the view model's constructor with
 * the same arguments in the same order. Providers are read only when get() runs, never when the
 * factory is built.
 */
package ovh.simplyconnect.gateway.ui.main;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import ovh.simplyconnect.gateway.data.device.DefaultSmsRoleProvider;
import ovh.simplyconnect.gateway.data.device.DeviceMetadataProvider;
import ovh.simplyconnect.gateway.data.device.GatewayPermissionReader;
import ovh.simplyconnect.gateway.data.device.GatewayTelemetryCollector;
import ovh.simplyconnect.gateway.data.device.SubscriptionProvider;
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore;
import ovh.simplyconnect.gateway.data.local.GatewayDatabase;
import ovh.simplyconnect.gateway.domain.GatewayRepository;
import ovh.simplyconnect.gateway.sync.GatewayRuntimeState;
import ovh.simplyconnect.gateway.sync.GatewayWorkScheduler;

public final class MainScreenViewModel_Factory implements Factory<MainScreenViewModel> {
  /**
   * These fields hold providers, not values, so any dependency can change between two get() calls.
   */
  private final Provider<Context> contextProvider;

  private final Provider<DeviceMetadataProvider> metadataProvider;

  private final Provider<SubscriptionProvider> subscriptionsProvider;

  private final Provider<DefaultSmsRoleProvider> smsRoleProvider;

  private final Provider<GatewayPermissionReader> permissionReaderProvider;

  private final Provider<SecureGatewayStore> storeProvider;

  private final Provider<GatewayRepository> repositoryProvider;

  private final Provider<GatewayWorkScheduler> schedulerProvider;

  private final Provider<GatewayTelemetryCollector> telemetryCollectorProvider;

  private final Provider<GatewayRuntimeState> runtimeStateProvider;

  private final Provider<GatewayDatabase> databaseProvider;

  /**
   * The constructor is private, so create is the only way to build this factory.
   */
  private MainScreenViewModel_Factory(Provider<Context> contextProvider,
      Provider<DeviceMetadataProvider> metadataProvider,
      Provider<SubscriptionProvider> subscriptionsProvider,
      Provider<DefaultSmsRoleProvider> smsRoleProvider,
      Provider<GatewayPermissionReader> permissionReaderProvider,
      Provider<SecureGatewayStore> storeProvider, Provider<GatewayRepository> repositoryProvider,
      Provider<GatewayWorkScheduler> schedulerProvider,
      Provider<GatewayTelemetryCollector> telemetryCollectorProvider,
      Provider<GatewayRuntimeState> runtimeStateProvider,
      Provider<GatewayDatabase> databaseProvider) {
    this.contextProvider = contextProvider;
    this.metadataProvider = metadataProvider;
    this.subscriptionsProvider = subscriptionsProvider;
    this.smsRoleProvider = smsRoleProvider;
    this.permissionReaderProvider = permissionReaderProvider;
    this.storeProvider = storeProvider;
    this.repositoryProvider = repositoryProvider;
    this.schedulerProvider = schedulerProvider;
    this.telemetryCollectorProvider = telemetryCollectorProvider;
    this.runtimeStateProvider = runtimeStateProvider;
    this.databaseProvider = databaseProvider;
  }

  @Override
  public MainScreenViewModel get() {
    // Every provider is called exactly once per get(), in the constructor's parameter order, and
    // each call builds a new view model. This factory caches nothing, so whether two view models
    // share a dependency depends on that dependency's own binding.
    return newInstance(contextProvider.get(), metadataProvider.get(), subscriptionsProvider.get(), smsRoleProvider.get(), permissionReaderProvider.get(), storeProvider.get(), repositoryProvider.get(), schedulerProvider.get(), telemetryCollectorProvider.get(), runtimeStateProvider.get(), databaseProvider.get());
  }

  /**
   * create only stores the providers and resolves nothing. An exception thrown by a provider
   * therefore shows up only when get() runs.
   */
  public static MainScreenViewModel_Factory create(Provider<Context> contextProvider,
      Provider<DeviceMetadataProvider> metadataProvider,
      Provider<SubscriptionProvider> subscriptionsProvider,
      Provider<DefaultSmsRoleProvider> smsRoleProvider,
      Provider<GatewayPermissionReader> permissionReaderProvider,
      Provider<SecureGatewayStore> storeProvider, Provider<GatewayRepository> repositoryProvider,
      Provider<GatewayWorkScheduler> schedulerProvider,
      Provider<GatewayTelemetryCollector> telemetryCollectorProvider,
      Provider<GatewayRuntimeState> runtimeStateProvider,
      Provider<GatewayDatabase> databaseProvider) {
    return new MainScreenViewModel_Factory(contextProvider, metadataProvider, subscriptionsProvider, smsRoleProvider, permissionReaderProvider, storeProvider, repositoryProvider, schedulerProvider, telemetryCollectorProvider, runtimeStateProvider, databaseProvider);
  }

  /**
   * Arguments are passed by position. Adding or removing a dependency means changing the fields,
   * both the private constructor and create, get, and this call together, in one order. For
   * example, GatewayDatabase stays the eleventh parameter everywhere.
   */
  public static MainScreenViewModel newInstance(Context context,
      DeviceMetadataProvider metadataProvider, SubscriptionProvider subscriptionsProvider,
      DefaultSmsRoleProvider smsRoleProvider, GatewayPermissionReader permissionReader,
      SecureGatewayStore store, GatewayRepository repository, GatewayWorkScheduler scheduler,
      GatewayTelemetryCollector telemetryCollector, GatewayRuntimeState runtimeState,
      GatewayDatabase database) {
    // All eleven parameter types differ, so a mistake in argument order fails to compile instead
    // of wiring the wrong object.
    return new MainScreenViewModel(context, metadataProvider, subscriptionsProvider, smsRoleProvider, permissionReader, store, repository, scheduler, telemetryCollector, runtimeState, database);
  }
}
