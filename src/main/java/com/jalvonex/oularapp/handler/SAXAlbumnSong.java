/*
 * Builds one SongAlbum per track element from song list XML. Text for the CDATA-flagged fields
 * (name, artist, album, lyrics, play link, image link and description) collects in buf and is
 * stored at the field's end tag, after which buf is emptied. Count and id fields are joined in
 * data, which each start tag empties, and the field is reassigned as each chunk arrives. A track
 * end tag adds the finished object to the list returned by getParseData.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.SongAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 根据专辑ID获取歌曲列表
 *
 */
public class SAXAlbumnSong extends DefaultHandler {

	private SongAlbum songAlbum;
	private StringBuffer buf = new StringBuffer();
	// 保存全部的歌曲数据列表
	private ArrayList<SongAlbum> songAlbums = new ArrayList<SongAlbum>();
	private String tagName;
	/**
	 * isCDATA fields are gathered in buf across characters() calls. The other fields take the text
	 * gathered in data since their start tag.
	 */
	private boolean isCDATA;
	String data;
	public ArrayList<SongAlbum> getParseData() {
		return songAlbums;
	}

	public void startDocument() throws SAXException {

	}


	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Clearing data at every start tag stops text from the previous element leaking into the
		// next plain value.
		data = "";
		// songAlbum exists only after a track start tag, so a field tag outside any track ends in
		// a NullPointerException.
		if (tagName.equals("track")) {
			// 当第一个track标签出现时，实例化对象
			songAlbum = new SongAlbum();
			isCDATA=false;

		} else if (tagName.equals("audioname")) {
			isCDATA=true;
		} else if (tagName.equals("albumartist")) {
			isCDATA=true;
		} else if (tagName.equals("audioalbum")) {
			isCDATA=true;
		} else if (tagName.equals("audiolrc")) {
			isCDATA=true;
		} else if (tagName.equals("audioplaylink")) {
			isCDATA=true;
		} else if (tagName.equals("audioimagelink")) {
			isCDATA=true;
		} else if (tagName.equals("audiodesc")) {
			isCDATA=true;
		}
	}


	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isCDATA){
			buf.append(ch, start, length);
		}else{
			// A plain value split across calls is joined in data, which each start tag empties.
			// Values are stored untrimmed.
			data += new String(ch, start, length);
			// The field is rewritten with the text joined so far. For example, "12" given as "1"
			// and then "2" sets audioid to "1" and then to "12". Once an end tag has set tagName
			// to "", no branch matches.
			if(tagName.equals("audioid")){
				songAlbum.audioid = data;
			}else if(tagName.equals("audiofav")){
				songAlbum.audiofav = data;
			}else if(tagName.equals("audioup")){
				songAlbum.audioup = data;
			}else if(tagName.equals("audiodown")){
				songAlbum.audiodown = data;
			}else if(tagName.equals("audiocomcount")){
				songAlbum.audiocomcount = data;
			}else if(tagName.equals("audioplaycount")){
				songAlbum.audioplaycount = data;
			}
		}

	}

	/**
	 * 接收元素结尾的通知。
	 *
	 * @throws SAXException
	 *             任何 SAX 异常，可能封装另一个异常
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		if (localName.equals("track")) {
			// buf is also emptied at the track end, so any leftover text does not carry into the
			// next track.
			songAlbums.add(songAlbum);
			isCDATA = false;
			buf.setLength(0);

		} else if (localName.equals("audioname")) {
			songAlbum.setAudioname(buf.toString());
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("albumartist")) {
			// The albumartist element is stored through setAudioartist.
			songAlbum.setAudioartist(buf.toString());
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("audioalbum")) {
			songAlbum.setAudioalbum(buf.toString());
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("audiolrc")) {
			songAlbum.setAudiolrc(buf.toString());
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("audioplaylink")) {
			songAlbum.setAudioplaylink(buf.toString());
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("audioimagelink")) {
			songAlbum.audioimagelink = buf.toString();
			isCDATA = false;
			buf.setLength(0);
		} else if (localName.equals("audiodesc")) {
			songAlbum.audiodesc = buf.toString();
			isCDATA = false;
			buf.setLength(0);
		}
		// 每个标签结束后重置tagName
		tagName = "";
	}

}
