package com.garsaza.watermark;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garsaza.watermark";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "app_qq";
  public static final int VERSION_CODE = 1103;
  public static final String VERSION_NAME = "1.1.3";
  public static final boolean isTest = BuildConfig.DEBUG;
}
