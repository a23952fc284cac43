package ch.beekeeper.app;

/** Written by the build (pom.xml, build-config): what AppConfiguration reads by reflection. */
public final class BuildConfig {
    public static final boolean DEBUG = ${build.debug};
}
