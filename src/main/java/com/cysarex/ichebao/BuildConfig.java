package com.cysarex.ichebao;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cysarex.ichebao";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 503;
  public static final String VERSION_NAME = "1.5.12";
  public static final String URL_BASE_VERSION = "http://version.example/api/app/16/";
  public static final String URL_BASE_ICHE = "https://service.example/api/aiche/";
  public static final String CHANNEL = "prod";
}
