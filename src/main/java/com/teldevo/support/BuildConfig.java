package com.teldevo.support;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.teldevo.support";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "1.9.46";
  public static final String DAIKE_API_ENDPOINT_BASE = "https://api-cn.vendor.example";
  public static final String DAIKE_API_ENV = "production";
}
