package ovh.simplyconnect.gateway;

/**
 * Compile-time constants for the gateway app.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ovh.simplyconnect.gateway";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "0.1.1";
  public static final String API_BASE_URL = "https://api.sms-relay.example";
}
