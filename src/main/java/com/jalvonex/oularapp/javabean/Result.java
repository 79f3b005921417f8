/*
 * Holds a reply's numeric error code and message in public fields; being Serializable, any
 * subclass can travel through object streams with them.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * The server's answer code and message; the beans of every list extend it.
 */
public class Result implements Serializable {
	private static final long serialVersionUID = 1L;
	public int err_code;
	public String err_msg;
}
