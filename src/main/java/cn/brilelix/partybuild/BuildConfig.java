package cn.brilelix.partybuild;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.brilelix.partybuilding.langya";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "arm";
  public static final int VERSION_CODE = 20403;
  public static final String VERSION_NAME = "2.4.3-release-2bb5c03";
}
