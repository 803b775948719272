package com.tw2021.qyj;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tw2021.qyjgp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "yyxxft";
  public static final int VERSION_CODE = 40;
  public static final String VERSION_NAME = "1.1.8";
}
