/*
 * Collects device and app facts once, in the constructor, into two maps. The simple map holds app
 * id, udid, app version, OS, OS version and model. The total map copies it and adds brand, package
 * name, version code and screen size. When ANDROID_ID is empty, the udid comes from shared
 * preferences, so it stays the same across launches.
 */
package com.garnetix.engine.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.garnetix.engine.GarnetixRunConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Device and app facts sent with the requests: the simple set with every pingback, the total set
 * with the open pingback.
 */
public final class SystemInfo {
	public String udid;
	public String app_version;
	private Map<String, String> simpleInfo = new HashMap<String, String>();
	private Map<String, String> totalInfo;

	public SystemInfo(GarnetixRunConfig config) {
		Context context = config.getContext();
		udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (udid == null || udid.length() == 0) {
			// No device id: a random one is made once and kept.
			SharedPreferences preferences = context.getSharedPreferences("GARNETIX_USERINFO", Context.MODE_PRIVATE);
			// A saved udid is reused when one exists; only on the first run does a new random UUID
			// become the udid.
			udid = preferences.getString("GARNETIX_UDID", UUID.randomUUID().toString());
			preferences.edit().putString("GARNETIX_UDID", udid).commit();
		}
		// Stays 0, and app_version becomes "", when the package lookup fails.
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			app_version = info.versionName;
			versionCode = info.versionCode;
		} catch (Exception e) {
			app_version = "";
		}
		simpleInfo.put("app_id", config.getAppId());
		simpleInfo.put("udid", udid);
		simpleInfo.put("app_version", app_version);
		simpleInfo.put("os", "android");
		simpleInfo.put("os_version", Build.VERSION.RELEASE);
		simpleInfo.put("device_model", Build.MODEL);
		// Copied from simpleInfo after it is complete, so the total set always includes every
		// simple key.
		totalInfo = new HashMap<String, String>(simpleInfo);
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		totalInfo.put("device_brand", Build.BRAND);
		totalInfo.put("package_name", context.getPackageName());
		totalInfo.put("version_code", String.valueOf(versionCode));
		// Width by height in pixels, e.g. "1080x1920".
		totalInfo.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
	}

	public Map<String, String> getSimpleSystemInfo() {
		return simpleInfo;
	}

	public Map<String, String> getTotalSystemInfo() {
		return totalInfo;
	}
}
