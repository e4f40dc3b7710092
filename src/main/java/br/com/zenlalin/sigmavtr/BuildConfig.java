package br.com.zenlalin.sigmavtr;

public final class BuildConfig {
    public static final String APPLICATION_ID = "br.com.zenlalin.sigmavtr";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 59;
    public static final String VERSION_NAME = "1.7.2.0";
}
