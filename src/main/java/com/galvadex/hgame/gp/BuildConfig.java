package com.galvadex.hgame.gp;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.solvobex.hgame.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lilith";
  public static final int VERSION_CODE = 4635;
  public static final String VERSION_NAME = "1.88.01";
}
