/*
 * Checked exception with a message only; no cause is chained, so put any detail into the text.
 */
package com.jalvonex.oularapp.lib.exception;

/**
 * A module of custom.xml has no activity.
 */
public class ModuleNotImplementException extends Exception {
	private static final long serialVersionUID = 1L;

	public ModuleNotImplementException(String msg) {
		super(msg);
	}
}
