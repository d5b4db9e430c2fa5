package lvbu.wang.francemobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "lvbu.wang.lvbuforeignmobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "zh";
  public static final int VERSION_CODE = 40007;
  public static final String VERSION_NAME = "4.0.7";
}
