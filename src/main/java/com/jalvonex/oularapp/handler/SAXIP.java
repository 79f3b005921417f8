/*
 * Copies the trimmed text of the ip element into a getIP object made up front, so getIp never
 * returns null. If the element is absent, the field stays unset; if there are several, the last
 * one wins.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.getIP;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析服务器返回的IP地址
 */
public class SAXIP extends DefaultHandler {

	private getIP ip = new getIP();
	private StringBuilder sb = new StringBuilder();
	private boolean isText = false;

	public getIP getIp() {
		return ip;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("ip".equals(localName)) {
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
		if ("ip".equals(localName)) {
			ip.ip = sb.toString().trim();
		}
		isText = false;
		sb.setLength(0);
	}
}
