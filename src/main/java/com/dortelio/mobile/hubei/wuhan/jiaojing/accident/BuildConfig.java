package com.dortelio.mobile.hubei.wuhan.jiaojing.accident;

public final class BuildConfig {
	public final static boolean DEBUG = Boolean.parseBoolean("true");
}
