package com.talnetec.payment.api;

public final class BuildConfig {
  public final static boolean DEBUG = false;
  public final static String PACKAGE_NAME = "com.talnetec.payment.api";
  public final static String BUILD_TYPE = "release";
  public final static String FLAVOR = "";
  public final static int VERSION_CODE = 2002;
	public final static String VERSION_NAME = "2.0.2";
}
