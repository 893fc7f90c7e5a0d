package ovh.simplyconnect.gateway.ui.main;

public final class MainScreenViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Must equal the view model's fully qualified class name, matching the bind module's key.
   */
  public static String lazyClassKeyName = "ovh.simplyconnect.gateway.ui.main.MainScreenViewModel";

  // Keeps the key type referenced from this class.
  static MainScreenViewModel keepFieldType;
}
