/*
 * Base class of MainActivity that ties it to Hilt. It builds an ActivityComponentManager lazily
 * and injects MainActivity's fields once, through the component's injector, as soon as a context
 * is available. It also replaces the default ViewModel factory with Hilt's. The component
 * manager's saved-state handle holders are set up in onCreate and cleared in onDestroy, in both
 * cases only when the application object is itself a Hilt component holder.
 */
package ovh.simplyconnect.gateway;

import android.os.Bundle;
import androidx.activity.ComponentActivity;
import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/** Hand-written stand-in for the class Hilt's processor would generate for MainActivity. */
public abstract class Hilt_MainActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the unlocked null check in componentManager sees a fully built manager
   * written by another thread.
   */
  private volatile ActivityComponentManager componentManager;
  private final Object componentManagerLock = new Object();
  private boolean injected = false;

  protected Hilt_MainActivity() {
    super();
    // Inject as soon as a context exists, i.e. before onCreate runs, as Hilt does.
    addOnContextAvailableListener(context -> inject());
  }

  @CallSuper
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Only runs when the application object holds a Hilt component; otherwise the manager is not
    // touched here.
    if (getApplication() instanceof GeneratedComponentManager) {
      componentManager().initSavedStateHandleHolders();
    }
  }

  @CallSuper
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (getApplication() instanceof GeneratedComponentManager) {
      componentManager().clearSavedStateHandleHolders();
    }
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  /**
   * Double-checked locking: each activity instance gets one manager, created on first use from any
   * thread.
   */
  @Override
  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ActivityComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  /**
   * Runs from the context-available listener, and the flag turns later calls into no-ops. The
   * generated component is cast to MainActivity's injector interface, which then fills
   * MainActivity's fields.
   */
  protected void inject() {
    if (!injected) {
      injected = true;
      ((MainActivity_GeneratedInjector) generatedComponent())
          .injectMainActivity(UnsafeCasts.<MainActivity>unsafeCast(this));
    }
  }

  /** Routes by viewModels()/hiltViewModel() through HiltViewModelFactory for @HiltViewModel keys. */
  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
