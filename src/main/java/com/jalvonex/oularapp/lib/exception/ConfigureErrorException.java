/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package com.jalvonex.oularapp.lib.exception;

/**
 * custom.xml could not be read.
 */
public class ConfigureErrorException extends Exception {
	private static final long serialVersionUID = 1L;

	public ConfigureErrorException(String msg) {
		super(msg);
	}
}
