package com.selnotix.ekp.android.ui;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
