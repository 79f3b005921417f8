/*
 * Serializable pair of backgrounds for the navigation bar and the content area; contentBgStyle has
 * a setter but no getter, so it can be read only through toString.
 */
package com.jalvonex.oularapp.lib.style;

import java.io.Serializable;

/**
 * The navigation bar and content backgrounds.
 */
public class AppStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	private BackgroudStyle navibarBgStyle;
	private BackgroudStyle contentBgStyle;

	public BackgroudStyle getNavibarBgStyle() {
		return navibarBgStyle;
	}

	public void setNavibarBgStyle(BackgroudStyle navibarBgStyle) {
		this.navibarBgStyle = navibarBgStyle;
	}

	public void setContentBgStyle(BackgroudStyle contentBgStyle) {
		this.contentBgStyle = contentBgStyle;
	}

	@Override
	public String toString() {
		// Relies on BackgroudStyle.toString and prints null for a side that was never set.
		return "navibar[" + navibarBgStyle + "] content[" + contentBgStyle + "]";
	}
}
