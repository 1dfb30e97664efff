package com.aldavex.shadowfightarena;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.aldavex.shadowfightarena";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.9.60";
  public static final int VERSION_CODE = 4117;
}
