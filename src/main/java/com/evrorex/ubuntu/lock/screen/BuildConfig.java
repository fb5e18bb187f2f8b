package com.evrorex.ubuntu.lock.screen;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
