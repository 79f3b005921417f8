/*
 * Mutable holder of the frame's id, name, template kind and style; only the template kind and the
 * style can be read back, while id and name appear only in toString.
 */
package com.jalvonex.oularapp.lib;

import com.jalvonex.oularapp.lib.style.AppFrameStyle;
import com.jalvonex.oularapp.lib.style.AppStyle;

/**
 * The app's frame from custom.xml: grid or tab template and its style.
 */
public class AppFrame {
	private String id;
	private String name;
	private AppFrameStyle styleName;
	private AppStyle style;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public AppFrameStyle getStyleName() {
		return styleName;
	}

	public void setStyleName(AppFrameStyle styleName) {
		this.styleName = styleName;
	}

	public AppStyle getStyle() {
		return style;
	}

	public void setStyle(AppStyle style) {
		this.style = style;
	}

	@Override
	public String toString() {
		// styleName prints as its enum constant name, e.g. class=GRID, or null when unset.
		return "id=" + id + " name=" + name + " class=" + styleName;
	}
}
