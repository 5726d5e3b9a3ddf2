package jp.lorlevik.mediation.rvadcorsa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "jp.lorlevik.mediation.rvadcorsa";
  @Deprecated
  public static final String APPLICATION_ID = "jp.lorlevik.mediation.rvadcorsa";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 60;
  public static final String VERSION_NAME = "8.9.0";
}
