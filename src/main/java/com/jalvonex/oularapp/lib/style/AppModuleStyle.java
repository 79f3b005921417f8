/*
 * Inherits the navigation and content backgrounds and adds a cell colour set; cellStyle stays null
 * until set.
 */
package com.jalvonex.oularapp.lib.style;

/**
 * A module's style: the frame's backgrounds and its list cell colours.
 */
public class AppModuleStyle extends AppStyle {
	private static final long serialVersionUID = 1L;
	private AppModuleCellStyle cellStyle;

	public AppModuleCellStyle getCellStyle() {
		return cellStyle;
	}

	public void setCellStyle(AppModuleCellStyle cellStyle) {
		this.cellStyle = cellStyle;
	}
}
