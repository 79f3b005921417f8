/*
 * Common fields of parsed category and album entries: application, module and category ids,
 * nesting depth mDeep, and mType, which the handler sets to "category" or "album".
 */
package com.jalvonex.oularapp.newalbumfunc;

import com.jalvonex.oularapp.javabean.Result;

import java.io.Serializable;

public abstract class BasicAlbumElement extends Result implements Serializable {	
	public String appId;
	public String appModuleId;
	public String categoryId;
	
	public int mDeep;
	public String mType;
	@Override
	public String toString() {
		return "BasicAlbumElement [appId=" + appId + ", appModuleId="
				+ appModuleId + ", categoryId=" + categoryId + ", mDeep="
				+ mDeep + ", mType=" + mType + "]";
	}
	
}
