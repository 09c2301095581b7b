package com.jalribex.newjstylehealth;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
