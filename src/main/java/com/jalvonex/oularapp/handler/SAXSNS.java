/*
 * Fills one SNS object with the trimmed text of the err_code, err_msg, name, str and type elements
 * as each ends. The object is created in startDocument, so getSns is null before parsing and fresh
 * for each document.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.SNS;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析微博/分享接口的返回结果
 * 
 */
public class SAXSNS extends DefaultHandler {
	private SNS sns;
	private StringBuffer buf = new StringBuffer(); // 保存截取到的字符

	public SNS getSns() {
		return sns;
	}

	@Override
	public void startDocument() throws SAXException {
		sns = new SNS();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		buf.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("err_code")) {
			sns.setErr_code(buf.toString().trim());
		} else if (localName.equals("err_msg")) {
			sns.setErr_msg(buf.toString().trim());
		} else if (localName.equals("name")) {
			sns.setName(buf.toString().trim());
		} else if (localName.equals("str")) {
			sns.setStr(buf.toString().trim());
		} else if (localName.equals("type")) {
			sns.setType(buf.toString().trim());
		}
		buf.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text is gathered everywhere here. Clearing buf at every start and end tag keeps each
		// field to its own element's text.
		buf.append(ch, start, length);
	}
}
