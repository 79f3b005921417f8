/*
 * Stand-in for the Skyhook WPS SDK's error codes: the stand-in XPS only reports that no
 * location is known.
 */
package com.skyhookwireless.wps;

public enum WPSReturnCode {
	WPS_ERROR_NO_LOCATION
}
