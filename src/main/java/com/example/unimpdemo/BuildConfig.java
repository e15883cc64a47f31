package com.example.unimpdemo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.ernianbo.ppt";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "oppo";
  public static final int VERSION_CODE = 319;
  public static final String VERSION_NAME = "3.1.9";
}
