package com.melriro.core;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.melriro.core";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "general";
  public static final int VERSION_CODE = 1340;
  public static final String VERSION_NAME = "3.0.915";
  public static final boolean DEBUG_MODE = true;
}
