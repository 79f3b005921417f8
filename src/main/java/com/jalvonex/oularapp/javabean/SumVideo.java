package com.jalvonex.oularapp.javabean;

import java.io.Serializable;

/**
 * A video entry. It does not extend Result and declares its own err_code and err_msg.
 */
public class SumVideo implements Serializable {
	/**
	 * Keep this value fixed so previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public int err_code;
	public String err_msg;
	public String videoid;
	public String videotitle;
	public String videoplaylink;
	public String videoimagelink;
	public String videodesc;
	public String videofav;	
	/**
	 * Counts are strings, so parse them before comparing or adding.
	 */
	public String videocomcount;
	public String videoplaycount;
	/**
	 * videopubdate, videoartist, videoup and videodown have no accessors and are reached only as
	 * public fields.
	 */
	public String videopubdate;
	public String videoartist;
	public String videoup;
	public String videodown;
	/**
	 * This is an int, so an absent value reads as 0 rather than null.
	 */
	public int videolinktype;// 视频来源
	public int getVideolinktype() {
		return videolinktype;
	}

	public void setVideolinktype(int videolinktype) {
		this.videolinktype = videolinktype;
	}

	/**
	 * @return the err_code
	 */
	public int getErr_code() {
		return err_code;
	}

	/**
	 * @return the videoid
	 */
	public String getVideoid() {
		return videoid;
	}

	/**
	 * @param videoid
	 *            the videoid to set
	 */
	public void setVideoid(String videoid) {
		this.videoid = videoid;
	}

	/**
	 * @return the videotitle
	 */
	public String getVideotitle() {
		return videotitle;
	}

	/**
	 * @param videotitle
	 *            the videotitle to set
	 */
	public void setVideotitle(String videotitle) {
		this.videotitle = videotitle;
	}

	/**
	 * @return the videoplaylink
	 */
	public String getVideoplaylink() {
		return videoplaylink;
	}

	/**
	 * @param videoplaylink
	 *            the videoplaylink to set
	 */
	public void setVideoplaylink(String videoplaylink) {
		this.videoplaylink = videoplaylink;
	}

	/**
	 * @return the videoimagelink
	 */
	public String getVideoimagelink() {
		return videoimagelink;
	}

	/**
	 * @param videoimagelink
	 *            the videoimagelink to set
	 */
	public void setVideoimagelink(String videoimagelink) {
		this.videoimagelink = videoimagelink;
	}

	/**
	 * @return the videodesc
	 */
	public String getVideodesc() {
		return videodesc;
	}

	/**
	 * @param videodesc
	 *            the videodesc to set
	 */
	public void setVideodesc(String videodesc) {
		this.videodesc = videodesc;
	}

	/**
	 * @return the videofav
	 */
	public String getVideofav() {
		return videofav;
	}

	/**
	 * @param videofav
	 *            the videofav to set
	 */
	public void setVideofav(String videofav) {
		this.videofav = videofav;
	}

	/**
	 * @return the videocomcount
	 */
	public String getVideocomcount() {
		return videocomcount;
	}

	/**
	 * @param videocomcount
	 *            the videocomcount to set
	 */
	public void setVideocomcount(String videocomcount) {
		this.videocomcount = videocomcount;
	}

	/**
	 * @return the videoplaycount
	 */
	public String getVideoplaycount() {
		return videoplaycount;
	}

	/**
	 * @param videoplaycount
	 *            the videoplaycount to set
	 */
	public void setVideoplaycount(String videoplaycount) {
		this.videoplaycount = videoplaycount;
	}

	/**
	 * @param err_code
	 *            the err_code to set
	 */
	public void setErr_code(int err_code) {
		this.err_code = err_code;
	}

	/**
	 * @return the err_msg
	 */
	public String getErr_msg() {
		return err_msg;
	}

	/**
	 * @param err_msg
	 *            the err_msg to set
	 */
	public void setErr_msg(String err_msg) {
		this.err_msg = err_msg;
	}

	/**
	 * Leaves out videopubdate, videoartist, videoup, videodown and videolinktype, so logs do not
	 * show them.
	 */
	@Override
	public String toString() {
		return "SumVideo [err_code=" + err_code + ", err_msg=" + err_msg
				+ ", videoid=" + videoid + ", videotitle=" + videotitle
				+ ", videoplaylink=" + videoplaylink + ", videoimagelink="
				+ videoimagelink + ", videodesc=" + videodesc + ", videofav="
				+ videofav + ", videocomcount=" + videocomcount
				+ ", videoplaycount=" + videoplaycount + "]";
	}

}
