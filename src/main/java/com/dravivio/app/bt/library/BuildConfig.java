package com.dravivio.app.bt.library;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
