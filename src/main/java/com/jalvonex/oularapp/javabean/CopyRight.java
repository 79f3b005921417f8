/*
 * Result holding an appid and content text, both shown by toString.
 */
package com.jalvonex.oularapp.javabean;

public class CopyRight extends Result
{
	public String appid;
	public String content;
	
	@Override
	public String toString()
	{
		return "CopyRight [appid=" + appid + ",content=" + content + "]";
	}
	
	

}
