package ovh.simplyconnect.gateway.ui.main;

public final class MainScreenViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal the view model's fully qualified class name used as the lazy map key.
   */
  public static String lazyClassKeyName = "ovh.simplyconnect.gateway.ui.main.MainScreenViewModel";

  // Keeps the key type referenced from this class.
  static MainScreenViewModel keepFieldType;
}
