/*
 * Builds GatewayRepository objects for Dagger from nine providers, one for each constructor
 * dependency. Wiring code calls create once to wrap the providers. Each later get call resolves
 * every provider and passes the results to newInstance, which calls the constructor. The only
 * state is the final provider fields, so one factory can serve any number of get calls, and
 * whether those repositories share dependencies depends only on the bindings behind the providers.
 */
package ovh.simplyconnect.gateway.domain;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.serialization.json.Json;

import ovh.simplyconnect.gateway.data.api.GatewayApiClient;
import ovh.simplyconnect.gateway.data.device.DeviceMetadataProvider;
import ovh.simplyconnect.gateway.data.device.GatewayPermissionReader;
import ovh.simplyconnect.gateway.data.device.GatewayTelemetryCollector;
import ovh.simplyconnect.gateway.data.device.UssdExecutor;
import ovh.simplyconnect.gateway.data.identity.SecureGatewayStore;
import ovh.simplyconnect.gateway.data.local.GatewayDatabase;
import ovh.simplyconnect.gateway.data.local.MmsFileStore;

public final class GatewayRepository_Factory implements Factory<GatewayRepository> {
  /**
   * The providers are stored unresolved, so building this factory never forces any dependency to
   * exist; each one is fetched only when get runs.
   */
  private final Provider<GatewayApiClient> apiProvider;

  private final Provider<DeviceMetadataProvider> metadataProvider;

  private final Provider<GatewayPermissionReader> permissionReaderProvider;

  private final Provider<SecureGatewayStore> storeProvider;

  private final Provider<GatewayDatabase> databaseProvider;

  private final Provider<MmsFileStore> filesProvider;

  private final Provider<GatewayTelemetryCollector> telemetryCollectorProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<UssdExecutor> ussdExecutorProvider;

  /**
   * The constructor is private, so create is the only way to obtain a factory and every provider
   * is fixed for the factory's lifetime.
   */
  private GatewayRepository_Factory(Provider<GatewayApiClient> apiProvider,
      Provider<DeviceMetadataProvider> metadataProvider,
      Provider<GatewayPermissionReader> permissionReaderProvider,
      Provider<SecureGatewayStore> storeProvider, Provider<GatewayDatabase> databaseProvider,
      Provider<MmsFileStore> filesProvider,
      Provider<GatewayTelemetryCollector> telemetryCollectorProvider, Provider<Json> jsonProvider,
      Provider<UssdExecutor> ussdExecutorProvider) {
    this.apiProvider = apiProvider;
    this.metadataProvider = metadataProvider;
    this.permissionReaderProvider = permissionReaderProvider;
    this.storeProvider = storeProvider;
    this.databaseProvider = databaseProvider;
    this.filesProvider = filesProvider;
    this.telemetryCollectorProvider = telemetryCollectorProvider;
    this.jsonProvider = jsonProvider;
    this.ussdExecutorProvider = ussdExecutorProvider;
  }

  /**
   * Asks all nine providers for a value on each call and builds a new repository from them. A
   * provider that throws aborts the call before any repository is built.
   */
  @Override
  public GatewayRepository get() {
    // The argument order here must match the newInstance parameters. All nine types differ, so a
    // mismatched order fails to compile instead of wiring the wrong object.
    return newInstance(apiProvider.get(), metadataProvider.get(), permissionReaderProvider.get(), storeProvider.get(), databaseProvider.get(), filesProvider.get(), telemetryCollectorProvider.get(), jsonProvider.get(), ussdExecutorProvider.get());
  }

  /**
   * Wraps the nine providers in a new factory without calling any of them.
   */
  public static GatewayRepository_Factory create(Provider<GatewayApiClient> apiProvider,
      Provider<DeviceMetadataProvider> metadataProvider,
      Provider<GatewayPermissionReader> permissionReaderProvider,
      Provider<SecureGatewayStore> storeProvider, Provider<GatewayDatabase> databaseProvider,
      Provider<MmsFileStore> filesProvider,
      Provider<GatewayTelemetryCollector> telemetryCollectorProvider, Provider<Json> jsonProvider,
      Provider<UssdExecutor> ussdExecutorProvider) {
    return new GatewayRepository_Factory(apiProvider, metadataProvider, permissionReaderProvider, storeProvider, databaseProvider, filesProvider, telemetryCollectorProvider, jsonProvider, ussdExecutorProvider);
  }

  /**
   * Builds the repository straight from already resolved objects, which lets callers that hold
   * real instances skip providers. The arguments pass through to the constructor in the same
   * order.
   */
  public static GatewayRepository newInstance(GatewayApiClient api,
      DeviceMetadataProvider metadataProvider, GatewayPermissionReader permissionReader,
      SecureGatewayStore store, GatewayDatabase database, MmsFileStore files,
      GatewayTelemetryCollector telemetryCollector, Json json, UssdExecutor ussdExecutor) {
    return new GatewayRepository(api, metadataProvider, permissionReader, store, database, files, telemetryCollector, json, ussdExecutor);
  }
}
