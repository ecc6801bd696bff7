/*
 * Holds the SDK's fixed values as constants grouped in nested interfaces: numeric mode and result
 * codes, plus SDK settings strings such as the version, hosts, token path, cache names and key
 * names. Interface fields are implicitly public static final.
 */
package com.galnotra.sdk.logalihelper.contant;

/**
 * 常量集合
 */
public final class Constants {

  public interface ModeCodes {
    int MODE_0 = 0;
    int MODE_1 = 1;
    int MODE_2 = 2;
  }

  public interface ResultCodes {
    int STATUS_0 = 0;
    int STATUS_1 = 1;
    int STATUS_2 = 2;
    int STATUS_3 = 3;
    int STATUS_4 = 4;
    int STATUS_5 = 5;
    int STATUS_6 = 6;
    int STATUS_7 = 7;
    int STATUS_8 = 8;
    int STATUS_9 = 9;
    int STATUS_10 = 10;
    int STATUS_11 = 11;
    int STATUS_99 = 99;
  }

  public interface SdkSettings {
    String sdkVersion = "3.0.3";
    String prodHost = "https://app-cn.vendor.example";
    String prodHostAlt = "https://app-cn.vendor.example";
    String testHost = "https://apptest-cn.vendor.example";
    String tokenPath = "/api/sdk/sls/token";
    /**
     * LogConfigSettingHelper uses each cache name as a persistent file base name, stored as
     * <filesDir>/<name>.dat.
     */
    String expCacheName = "ex_cache";
    String errCacheName = "e_cache";
    String cpCacheName = "cp_cache";
    String diagnoseCacheName = "diagnose_cache";
    String appIdKey = "lilith_sdk_app_id";
    String versionNameKey = "lilith_sdk_version_name";
  }
}
