/*
 * Mutable bean with getter and setter pairs for the app id, name, version and background count;
 * bgNum is a primitive int, so it reads 0 until set, while the string fields read null.
 */
package com.jalvonex.oularapp.lib;

/**
 * The app's id, name, version and number of backgrounds from custom.xml.
 */
public class AppInfo {
	private String appId;
	private String appName;
	private String appVersion;
	private int bgNum;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public int getBgNum() {
		return bgNum;
	}

	public void setBgNum(int bgNum) {
		this.bgNum = bgNum;
	}
}
