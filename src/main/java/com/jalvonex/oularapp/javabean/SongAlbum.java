package com.jalvonex.oularapp.javabean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A song entry. err_code and err_msg come from Result; this class only adds accessors for them.
 */
public class SongAlbum extends Result implements Parcelable, Serializable {
	/**
	 * Changing this value makes previously serialized instances fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	public int appid;
	public String audioid;
	public String audioname;
	public String audioartist;
	public String audioalbum;
	public String audioplaylink;
	public String audiolrc;
	public String audiofav;
	public String audioup;
	public String audiodown;
	/**
	 * Counts such as audiocomcount and audioplaycount are held as strings and must be parsed
	 * before any arithmetic.
	 */
	public String audiocomcount;
	public String audioplaycount;
	public String audioimagelink;
	public String audiopubdate;
	public String audiodesc;

	/**
	 * @return the err_code
	 */
	public int getErr_code() {
		return err_code;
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
	 * @return the appid
	 */
	public int getAppid() {
		return appid;
	}

	/**
	 * @param appid
	 *            the appid to set
	 */
	public void setAppid(int appid) {
		this.appid = appid;
	}

	/**
	 * @return the audioid
	 */
	public String getAudioid() {
		return audioid;
	}

	/**
	 * @param audioid
	 *            the audioid to set
	 */
	public void setAudioid(String audioid) {
		this.audioid = audioid;
	}

	/**
	 * @return the audioname
	 */
	public String getAudioname() {
		return audioname;
	}

	/**
	 * @param audioname
	 *            the audioname to set
	 */
	public void setAudioname(String audioname) {
		this.audioname = audioname;
	}

	/**
	 * @return the audioartist
	 */
	public String getAudioartist() {
		return audioartist;
	}

	/**
	 * @param audioartist
	 *            the audioartist to set
	 */
	public void setAudioartist(String audioartist) {
		this.audioartist = audioartist;
	}

	/**
	 * @return the audioalbum
	 */
	public String getAudioalbum() {
		return audioalbum;
	}

	/**
	 * @param audioalbum
	 *            the audioalbum to set
	 */
	public void setAudioalbum(String audioalbum) {
		this.audioalbum = audioalbum;
	}

	/**
	 * @return the audioplaylink
	 */
	public String getAudioplaylink() {
		return audioplaylink;
	}

	/**
	 * @param audioplaylink
	 *            the audioplaylink to set
	 */
	public void setAudioplaylink(String audioplaylink) {
		this.audioplaylink = audioplaylink;
	}

	/**
	 * @return the audiolrc
	 */
	public String getAudiolrc() {
		return audiolrc;
	}

	/**
	 * @param audiolrc
	 *            the audiolrc to set
	 */
	public void setAudiolrc(String audiolrc) {
		this.audiolrc = audiolrc;
	}

	/**
	 * @return the audiofav
	 */
	public String getAudiofav() {
		return audiofav;
	}

	/**
	 * @param audiofav
	 *            the audiofav to set
	 */
	public void setAudiofav(String audiofav) {
		this.audiofav = audiofav;
	}

	/**
	 * @return the audioup
	 */
	public String getAudioup() {
		return audioup;
	}

	/**
	 * @param audioup
	 *            the audioup to set
	 */
	public void setAudioup(String audioup) {
		this.audioup = audioup;
	}

	/**
	 * @return the audiodown
	 */
	public String getAudiodown() {
		return audiodown;
	}

	/**
	 * @param audiodown
	 *            the audiodown to set
	 */
	public void setAudiodown(String audiodown) {
		this.audiodown = audiodown;
	}

	/**
	 * @return the audiocomcount
	 */
	public String getAudiocomcount() {
		return audiocomcount;
	}

	/**
	 * @param audiocomcount
	 *            the audiocomcount to set
	 */
	public void setAudiocomcount(String audiocomcount) {
		this.audiocomcount = audiocomcount;
	}

	/**
	 * @return the audioplaycount
	 */
	public String getAudioplaycount() {
		return audioplaycount;
	}

	/**
	 * @param audioplaycount
	 *            the audioplaycount to set
	 */
	public void setAudioplaycount(String audioplaycount) {
		this.audioplaycount = audioplaycount;
	}

	/**
	 * Includes audiodesc, audioimagelink and audiopubdate, which have no accessors here, but
	 * leaves out err_code and err_msg.
	 */
	@Override
	public String toString() {
		return "SongAlbum [appid=" + appid + ", audioalbum=" + audioalbum
				+ ", audioartist=" + audioartist + ", audiocomcount="
				+ audiocomcount + ", audiodesc=" + audiodesc + ", audiodown="
				+ audiodown + ", audiofav=" + audiofav + ", audioid="
				+ audioid + ", audioimagelink=" + audioimagelink
				+ ", audiolrc=" + audiolrc + ", audioname=" + audioname
				+ ", audioplaycount=" + audioplaycount + ", audioplaylink="
				+ audioplaylink + ", audiopubdate=" + audiopubdate
				+ ", audioup=" + audioup + "]";
	}

	public SongAlbum() {
		super();
	}

	/**
	 * Rebuilds only the nine string fields that writeToParcel writes, in the same order. appid
	 * comes back as 0. audioup, audiodown, audioimagelink, audiopubdate, audiodesc and the Result
	 * fields are not restored.
	 */
	public SongAlbum(Parcel in) {
		super();
		this.audioname = in.readString();
		this.audioartist = in.readString();
		this.audioid = in.readString();
		this.audioplaylink = in.readString();
		this.audiocomcount = in.readString();
		this.audioplaycount = in.readString();
		this.audiofav = in.readString();
		this.audioalbum = in.readString();
		this.audiolrc = in.readString();
	}

	/**
	 * Nothing here is a file descriptor, so no special content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	// Write order must match the read order of SongAlbum(Parcel)
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// A field added here must also be read in SongAlbum(Parcel) at the same position, or every
		// later field shifts.
		dest.writeString(audioname);
		dest.writeString(audioartist);
		dest.writeString(audioid);
		dest.writeString(audioplaylink);
		dest.writeString(audiocomcount);
		dest.writeString(audioplaycount);
		dest.writeString(audiofav);
		dest.writeString(audioalbum);
		dest.writeString(audiolrc);
	}

	/**
	 * Android finds this public static field by the name CREATOR when unparceling, so renaming or
	 * removing it breaks reading SongAlbum from a Parcel.
	 */
	public static final Creator<SongAlbum> CREATOR = new Creator<SongAlbum>() {
		@Override
		public SongAlbum createFromParcel(Parcel source) {
			return new SongAlbum(source);
		}

		@Override
		public SongAlbum[] newArray(int size) {
			return new SongAlbum[size];
		}
	};

}
