/*
 * Adds an entry image to a module; it is write-only here and shows up only in toString, appended
 * after the base fields.
 */
package com.jalvonex.oularapp.lib.module;

import com.jalvonex.oularapp.lib.AppModule;

/**
 * The main module of custom.xml, with its entry image.
 */
public class MainModule extends AppModule {
	private static final long serialVersionUID = 1L;
	private String entryImage;

	public void setEntryImage(String entryImage) {
		this.entryImage = entryImage;
	}

	@Override
	public String toString() {
		return super.toString() + " entryImage=" + entryImage;
	}
}
