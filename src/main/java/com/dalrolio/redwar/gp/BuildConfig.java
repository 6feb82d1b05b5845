package com.dalrolio.redwar.gp;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalrolio.redwar.gp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googleplayGlobal";
  public static final int VERSION_CODE = 2024091909;
  public static final String VERSION_NAME = "2.6.2";
  // Fields from product flavor: googleplayGlobal
  public static final String FLAVOR_channel = "googleplay";
  public static final String FLAVOR_region = "global";
}
