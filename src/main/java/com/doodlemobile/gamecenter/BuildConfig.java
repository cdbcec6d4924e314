package com.doodlemobile.gamecenter;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
