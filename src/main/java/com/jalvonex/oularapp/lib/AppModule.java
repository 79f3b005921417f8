/*
 * Serializable bean for one module entry; moduleName is what toString prints under the key class.
 * The module holds its own AppModuleStyle, and every nested style type (AppModuleCellStyle,
 * BackgroudStyle) is Serializable too, which serialising a module requires. MainModule extends it
 * with an entry image.
 */
package com.jalvonex.oularapp.lib;

import java.io.Serializable;

import com.jalvonex.oularapp.lib.style.AppModuleStyle;

/**
 * One module of custom.xml: its class, id, name, icon and style.
 */
public class AppModule implements Serializable {
	private static final long serialVersionUID = 1L;
	private String moduleName;
	private String id;
	private String name;
	private String icon;
	private String sub_name;
	private String sub_type;
	private AppModuleStyle style;

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getSub_name() {
		return sub_name;
	}

	public void setSub_name(String sub_name) {
		this.sub_name = sub_name;
	}

	public String getSub_type() {
		return sub_type;
	}

	public void setSub_type(String sub_type) {
		this.sub_type = sub_type;
	}

	public AppModuleStyle getStyle() {
		return style;
	}

	public void setStyle(AppModuleStyle style) {
		this.style = style;
	}

	@Override
	public String toString() {
		// Leaves out sub_name, sub_type and style, so two modules that differ only there print the
		// same.
		return "class=" + moduleName + " id=" + id + " name=" + name + " icon=" + icon;
	}
}
