package br.com.solnevik.taxi.drivermachine;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "br.com.solnevik.taxi.drivermachine";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 575;
    public static final String VERSION_NAME = "11.10.1";
    // Fields from default config.
    public static final String BUILD_URL = "";
}
