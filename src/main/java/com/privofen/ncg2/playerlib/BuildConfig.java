package com.privofen.ncg2.playerlib;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
