package com.talbera.nyanto;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
