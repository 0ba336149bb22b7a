package com.renbeza.torchapp;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
