package com.by.kp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.by.kp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 124;
  public static final String VERSION_NAME = "1.6.124";

  public static final Boolean deployRelease = true;
  public static final String flavor = "full";

  public static final String tag = "100066";
  public static final String hostUrl = "http://sdk.adserver.example";

  public static final Integer runMod = 1;
}
