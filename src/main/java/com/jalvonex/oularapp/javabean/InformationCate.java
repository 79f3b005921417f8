/*
 * Category record with the same five fields as Category, but it neither extends Result nor is
 * Serializable; toString labels it InfomationCate.
 */
package com.jalvonex.oularapp.javabean;

public class InformationCate
{
	public String appId;
	public String appModuleId;
	public int categoryId;
	public String categoryName;
	public boolean haveChild;
	@Override
	public String toString() {
		return "InfomationCate [appId=" + appId + ", appModuleId="
				+ appModuleId + ", categoryId=" + categoryId
				+ ", categoryName=" + categoryName + ", haveChild=" + haveChild
				+ "]";
	}
}
