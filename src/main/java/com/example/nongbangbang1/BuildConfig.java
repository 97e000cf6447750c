package com.example.nongbangbang1;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
