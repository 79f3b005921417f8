/*
 * Serializable Result pairing a link name with its URL; toString prints both.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class Link extends Result implements Serializable
{
	/**
     * 序列化ID
     */
    private static final long serialVersionUID = 1L;
	public String linkname;
	public String linkurl;
	@Override
	public String toString()
	{
		return "Link [linkname=" + linkname + ",linkurl=" + linkurl + "]";
	}

}
