/*
 * A Serializable album record with an id, a name and a cover string, kept in private fields behind
 * plain getters and setters with no checks.
 */
package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * 音乐专辑
 */
public class MusicAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String albumid;
	private String albumname;
	private String albumcover;

	public String getAlbumid() {
		return albumid;
	}

	public void setAlbumid(String albumid) {
		this.albumid = albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public String getAlbumcover() {
		return albumcover;
	}

	public void setAlbumcover(String albumcover) {
		this.albumcover = albumcover;
	}
}
