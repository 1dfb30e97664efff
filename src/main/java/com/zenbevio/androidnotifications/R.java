package com.zenbevio.androidnotifications;

/**
 * Automatically generated file. DO NOT MODIFY.
 */
public final class R {
  private R() {}
  public static final class drawable {
    private drawable() {}
    public static int app_icon=0x7f08008b;
    public static int tray_icon=0x7f0802fb;
  }
}
