/*
 * Stand-in for the Skyhook WPS SDK: what a location callback answers, stop or go on.
 */
package com.skyhookwireless.wps;

public enum WPSContinuation {
	WPS_STOP, WPS_CONTINUE
}
