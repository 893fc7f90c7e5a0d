/*
 * Registers the sync worker's assisted factory in a map of worker factories keyed by string.
 */
package ovh.simplyconnect.gateway.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface GatewaySyncWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("ovh.simplyconnect.gateway.sync.GatewaySyncWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      GatewaySyncWorker_AssistedFactory factory);
}
