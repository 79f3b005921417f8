/*
 * Serializable background description; the colour can be read back, but image and imagePattern are
 * write-only and show up only in toString, which prints null for any unset part.
 */
package com.jalvonex.oularapp.lib.style;

import java.io.Serializable;

/**
 * A background: colour, image and how the image is laid.
 */
public class BackgroudStyle implements Serializable {
	private static final long serialVersionUID = 1L;
	private String color;
	private String image;
	private String imagePattern;

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setImagePattern(String imagePattern) {
		this.imagePattern = imagePattern;
	}

	@Override
	public String toString() {
		return "color=" + color + " image=" + image + " pattern=" + imagePattern;
	}
}
