package io.dcloud.uniplugin;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "io.dcloud.uniplugin";
  public static final String BUILD_TYPE = "debug";
}
