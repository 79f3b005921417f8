/*
 * Two template kinds; an AppFrame stores one of them as its styleName.
 */
package com.jalvonex.oularapp.lib.style;

/**
 * The frame's template: tab bar or module grid.
 */
public enum AppFrameStyle {
	TAB, GRID
}
