/*
 * Contributes MainScreenViewModel to two maps under the same lazy class key. BindsModule binds the
 * view model into the view-model map. KeyModule adds an entry for that key to the key set. The
 * private constructors keep these holders from being created.
 */
package ovh.simplyconnect.gateway.ui.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class MainScreenViewModel_HiltModules {
  private MainScreenViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(MainScreenViewModel.class)
    public abstract ViewModel binds(MainScreenViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(MainScreenViewModel.class)
    public static boolean provide() {
      // The boolean is only a marker; the entry's key is what registers the class.
      return true;
    }
  }
}
