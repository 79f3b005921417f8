/*
 * Stand-in for the Skyhook WPS SDK's callback of XPS.getXPSLocation: a fix or an error, then
 * done() when the request is over.
 */
package com.skyhookwireless.wps;

public interface WPSPeriodicLocationCallback {
	void done();

	WPSContinuation handleError(WPSReturnCode error);

	WPSContinuation handleWPSPeriodicLocation(WPSLocation location);
}
