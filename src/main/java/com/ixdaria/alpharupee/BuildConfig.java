package com.ixdaria.alpharupee;

public final class BuildConfig {
    public static final String BUILD_TYPE = "production";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "1.0.0-production";
    public static final String APPLICATION_ID = "com.ixdaria.alpharupee";
    public static final String BASE_URL = "https://lending.example/server/";
    public static final String CREDEAU_SERVER_URL = "https://devicesync.credeau.com/api";
    public static final int VERSION_CODE = 100;
    public static final String EASEBUZZ_KEY = "YOUR_EASEBUZZ_KEY";
    public static final String EASEBUZZ_SALT = "YOUR_EASEBUZZ_SALT";
    public static final boolean EASEBUZZ_TEST_MODE = false;
    public static final String EASEBUZZ_SUB_MERCHANT_ID = "YOUR_EASEBUZZ_SUB_MERCHANT_ID";
    public static final String LORLAVEX_BASE_URL = "https://verify-dev.example/server";
    public static final String CREDEAU_AUTH_TOKEN = "YOUR_CREDEAU_AUTH_TOKEN";
    public static final String CREDEAU_CLIENT_ID = "YOUR_CREDEAU_CLIENT_ID";
}
