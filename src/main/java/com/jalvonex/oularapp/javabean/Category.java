/*
 * Serializable Result with app and module ids, a numeric category id, a name and a haveChild flag;
 * toString prints only these five fields, not inherited Result fields.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

public class Category extends Result implements Serializable
{
	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 1L;
	public String appId;
	public String appModuleId;
	public int categoryId;
	public String categoryName;
	public boolean haveChild;

	@Override
	public String toString()
	{
		return "Category [appId=" + appId + ", appModuleId=" + appModuleId
				+ ", categoryId=" + categoryId + ", categoryName="
				+ categoryName + ", haveChild=" + haveChild + "]";
	}

}
