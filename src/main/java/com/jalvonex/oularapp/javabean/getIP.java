/*
 * Holds a single ip string on top of Result; toString prints only it.
 */
package com.jalvonex.oularapp.javabean;

public class getIP extends Result {
	public String ip;

	@Override
	public String toString() {
		return "IP=" + ip;
	}
}
