package com.prinevia.toy.aCall;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinevia.toy.aQuickCall";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "aQuickCall";
  public static final int VERSION_CODE = 561;
  public static final String VERSION_NAME = "5.61";
}
