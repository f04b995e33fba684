package uk.co.dorvodor;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
