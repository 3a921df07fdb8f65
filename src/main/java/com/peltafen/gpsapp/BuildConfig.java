package com.peltafen.gpsapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cnn.tctgps";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "full";
  public static final int VERSION_CODE = 83;
  public static final String VERSION_NAME = "1.8.3";
}
