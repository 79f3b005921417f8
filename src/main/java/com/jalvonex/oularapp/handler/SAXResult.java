/*
 * Reads an operation result: err_code text becomes an int and err_msg text is kept as is, both in
 * one Result made up front, so getResult is never null.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Result;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器返回的操作结果：err_code和err_msg
 */
public class SAXResult extends DefaultHandler {

	private Result result = new Result();
	private StringBuilder sb = new StringBuilder();
	private boolean isText = false;

	public Result getResult() {
		return result;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("err_code".equals(localName) || "err_msg".equals(localName)) {
			isText = true;
			sb.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isText) {
			sb.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("err_code".equals(localName)) {
			// Empty or non-numeric code text throws NumberFormatException out of the parse.
			result.err_code = Integer.parseInt(sb.toString().trim());
		} else if ("err_msg".equals(localName)) {
			// The message is not trimmed, so surrounding whitespace stays.
			result.err_msg = sb.toString();
		}
		isText = false;
		sb.setLength(0);
	}
}
