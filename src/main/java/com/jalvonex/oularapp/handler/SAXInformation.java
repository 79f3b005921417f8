/*
 * Builds a list of Information objects, one per news element. The image, bimage, summary and
 * content children set in_item, so their text is appended to sb and stored at their end tags. The
 * title, source, author and pubtime values are set straight from each text callback, and the news
 * end tag adds the object to the list.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Information;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析资讯列表
 *
 */
public class SAXInformation extends DefaultHandler {
	private String tagName;
	/**
	 * While true, characters sends all text to sb and skips the direct fields.
	 */
	private boolean in_item = false;
	private ArrayList<Information> listInformation = new ArrayList<Information>();
	private StringBuffer sb = new StringBuffer();
	private Information information;

	// 文档开始和结束，可以省略
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {

	}

	public ArrayList<Information> getParsedData() {
		return this.listInformation;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;
		if (tagName.equals("news")) {
			in_item = false;
			information = new Information();
		} else if (tagName.equals("image")) {
			in_item = true;
		} else if (tagName.equals("bimage")) {
			in_item = true;
		} else if (tagName.equals("summary")) {
			in_item = true;
		} else if (tagName.equals("content")) {
			in_item = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (in_item) {
			sb.append(ch, start, length);
		} else if (tagName.equals("title")) {
			// Takes only this callback's text, so a value split across callbacks keeps its last
			// piece.
			information.title = new String(ch, start, length);
		} else if (tagName.equals("source")) {
			information.source = new String(ch, start, length);
		} else if (tagName.equals("author")) {
			information.author = new String(ch, start, length);
		} else if (tagName.equals("pubtime")) {
			// pubtime 为秒级时间戳
			SimpleDateFormat pattern = new SimpleDateFormat("yyyy.MM.dd HH:mm");
			// Reads the text as seconds since the epoch, multiplies by 1000 for milliseconds and
			// formats the result in the default time zone. For example, 90 becomes 90000 ms, shown
			// as 1970.01.01 00:01 in UTC. Text that is not a whole number makes new Long throw
			// NumberFormatException.
			information.pubtime = pattern.format(new Date(new Long(new String(ch,start,length)).longValue()*1000)).toString();
		}
	}

	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("image")) {
			// Only the image value is trimmed; bimage, summary and content keep their surrounding
			// whitespace.
			information.image = sb.toString().trim();
			in_item = false;
			sb.setLength(0);
		}else if (localName.equals("bimage")) {
			information.bigimage =sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("summary")) {
			information.summary = sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("content")) {
			information.content = sb.toString();
			in_item = false;
			sb.setLength(0);
		} else if (localName.equals("news")) {
			listInformation.add(information);
		}
		// With tagName empty, whitespace between elements reaches no field.
		tagName = "";
	}
}
