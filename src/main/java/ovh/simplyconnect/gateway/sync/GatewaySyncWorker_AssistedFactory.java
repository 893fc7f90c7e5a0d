package ovh.simplyconnect.gateway.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

/**
 * Assisted Factory for {@link GatewaySyncWorker}.
 */
@AssistedFactory
public interface GatewaySyncWorker_AssistedFactory extends WorkerAssistedFactory<GatewaySyncWorker> {
}
