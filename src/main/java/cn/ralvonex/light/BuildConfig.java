package cn.ralvonex.light;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "cn.ralvonex.light";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.2.4";
  public static final boolean AGREEMENT_PRIVACY_DIALOG_ENABLED = true;
  public static final boolean CRASHLOG_DEBUG_ENABLED = true;
  public static final int VERSION_CODE = 114;
}
