package com.syralor.qigewu.drive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.syralor.qigewu.drive";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 2025120801;
  public static final String VERSION_NAME = "1.0.1";
  public static final String OAK = "YOUR_OAK";
  public static final String UTSVersion = "37313036423132";
}
