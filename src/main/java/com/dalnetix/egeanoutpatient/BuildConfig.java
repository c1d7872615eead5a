package com.dalnetix.egeanoutpatient;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
