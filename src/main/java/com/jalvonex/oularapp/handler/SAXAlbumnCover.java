/*
 * Builds a list of MusicAlbum objects from album XML. An album start tag creates the current
 * object, and every character chunk is appended to buf. buf is emptied at the start of each field
 * tag, and the albumid, albumname and albumcover end tags copy buf into the matching setter. Each
 * album end tag adds the object to the list returned by getMusicAlbumn.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.MusicAlbum;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 获取专辑的封面
 *
 */
public class SAXAlbumnCover extends DefaultHandler {

	private MusicAlbum Albumcover;
	private ArrayList<MusicAlbum> albumcovers = new ArrayList();
	private String tagName;
	private StringBuffer buf = new StringBuffer();

	/**
	 * 这个组件使用你所写的Handler处理到文档开头发生的Sax 解析事件。应用程序开发人员可以通过SAX
	 * DocumentHandler界面指定这个操作，并使用setDocumentHandler方法将其引入解析器。 没有操作的默认实现可以由
	 * HandlerBase类提供。
	 */
	public void startDocument() throws SAXException {

	}
    /**
     * 接收元素开头的通知，解析器准备向应用程序发送文档事件。
     * @param uri:
     *            元素的命名空间
     * @param localName:
     *            元素的本地名称（如果可以取得）
     * @param qName:
     *            元素的限定 XML 名称（如果可以取得）
     * @param attributes:
     *            附加到此元素的属性（如果有）
     * @throws SAXException:
     *             任何 SAX 异常，可能封装另一个异常
     */
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName= localName;

		if(tagName.equals("album")){
			Albumcover = new MusicAlbum();
		}else if(tagName.equals("albumid")){
			// Emptying buf here throws away text gathered since the last field, such as whitespace
			// between elements, so only this field's own text remains at its end tag.
			buf.setLength(0);
		}else if(tagName.equals("albumname")){
			buf.setLength(0);
		}else if(tagName.equals("albumpudata ")){
			buf.setLength(0);

		}else if(tagName.equals("albumcorp")){
			buf.setLength(0);
		}else if(tagName.equals("albumartist")){
			buf.setLength(0);

		}else if(tagName.equals("albumcover")){
			buf.setLength(0);

		}
	}
	/**
	 * 接收一块打印出来的字符。
	 * @param ch:包含字符的数组。
	 * @param start:
	 *            数组的元素。
	 * @param length:
	 *            字符数。
	 * @throws SAXException:
	 *             任何 SAX 异常，
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		String data = new String(ch, start, length);
		if(tagName.equals("appid")){

		}else if(tagName.equals("albumsong")){

		}

		// Text is appended whatever the current tag, so a value split over several calls is joined
		// in buf. For example, "abc" given as "ab" and then "c" becomes "abc".
		buf.append(data);
	}
	/**
	 * 接收元素结尾的通知。
	 * @throws SAXException
	 *             任何 SAX 异常，可能封装另一个异常
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		tagName = localName;

		if(tagName.equals("album")){
			albumcovers.add(Albumcover);

		}else if(tagName.equals("albumid")){
			// Values are stored exactly as gathered, without trimming.
			Albumcover.setAlbumid(buf.toString());
		}else if(tagName.equals("albumname")){
			Albumcover.setAlbumname(buf.toString());

		}else if(tagName.equals("albumpudata ")){

		}else if(tagName.equals("albumcorp")){

		}else if(tagName.equals("albumartist")){
		}else if(tagName.equals("albumcover")){
			Albumcover.setAlbumcover(buf.toString());
		}
	}
	/**
	 * 返回集合
	 *
	 * @return
	 */
	public ArrayList<MusicAlbum> getMusicAlbumn() {

		// The live list is returned, not a copy.
		return albumcovers;
	}
}
