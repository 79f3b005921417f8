/*
 * Stand-in for the Skyhook WPS SDK's account credentials (user name and realm).
 */
package com.skyhookwireless.wps;

public class WPSAuthentication {
	private String username;
	private String realm;

	public WPSAuthentication(String username, String realm) {
		this.username = username;
		this.realm = realm;
	}
}
