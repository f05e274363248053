package ir.cylania.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "ir.cylania.app";

  public static final String BUILD_TYPE = "release";

  public static final String VERSION_NAME = "1.1.8";

  public static final String APP_VERSION_NAME = "1.1.8";

  public static final int APP_VERSION_CODE = 118;

  public static final int VERSION_CODE = 118;

  public static final String API_BASE_URL = "https://mobile-backend.example/api/mobile/";
}
