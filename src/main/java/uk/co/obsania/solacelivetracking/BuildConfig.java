package uk.co.obsania.solacelivetracking;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "uk.co.obsania.solacelivetracking";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "solacesecure";
  public static final int VERSION_CODE = 131;
  public static final String VERSION_NAME = "2.11";
}
