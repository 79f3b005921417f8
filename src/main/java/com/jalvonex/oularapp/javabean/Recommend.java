/*
 * Result with name, icon, downurl and comment strings, all printed by toString.
 */
package com.jalvonex.oularapp.javabean;

public class Recommend extends Result{	
	public String name;
	public String icon;
	public String downurl;
	public String comment;
	@Override
	public String toString()
	{
		return "Recommend[name=" + name + ",icon=" + icon + ",downurl="
				+ downurl + ",comment=" + comment + "]";
	}	
}
