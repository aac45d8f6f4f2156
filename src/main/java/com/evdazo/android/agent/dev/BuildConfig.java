package com.evdazo.android.agent.dev;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evdazo.android.agent.cph";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "cphV4xB32Mobile";
  public static final int VERSION_CODE = 31443;
  public static final String VERSION_NAME = "4.10.330.31443";
  // Fields from product flavor: cphV4xB32Mobile
  public static final String FLAVOR_architecture = "b32";
  public static final String FLAVOR_hardwareType = "mobile";
  public static final String FLAVOR_manufacturer = "cph";
  public static final String FLAVOR_version = "v4x";
}
