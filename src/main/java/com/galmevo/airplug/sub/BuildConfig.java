package com.galmevo.airplug.sub;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmevo.oem.leotec";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "publicFlavor";
  public static final int VERSION_CODE = 63094;
  public static final String VERSION_NAME = "4.3";
}
