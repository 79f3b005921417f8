/*
 * Builds the list of Update entries. Each update element creates a new Update, and the trimmed
 * text of appModuleId, version and moduleName fills its fields at their end tags.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Update;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析各模块的版本列表：每个update节点含appModuleId、version、moduleName
 */
public class SAXUpdate extends DefaultHandler {

	private ArrayList<Update> list = new ArrayList<Update>();
	private Update update;
	private StringBuilder sb = new StringBuilder();
	/**
	 * Set only for the three field elements, so text of other elements is never gathered.
	 */
	private boolean isText = false;

	public ArrayList<Update> getData() {
		return list;
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if ("update".equals(localName)) {
			update = new Update();
		} else if ("appModuleId".equals(localName) || "version".equals(localName)
				|| "moduleName".equals(localName)) {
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
		if ("update".equals(localName)) {
			// An update element with no field children is still added, with its fields null.
			list.add(update);
		} else if ("appModuleId".equals(localName)) {
			// appModuleId text is stored in the capitalised AppModuleId field.
			update.AppModuleId = sb.toString().trim();
		} else if ("version".equals(localName)) {
			update.version = sb.toString().trim();
		} else if ("moduleName".equals(localName)) {
			update.moduleName = sb.toString().trim();
		}
		isText = false;
		sb.setLength(0);
	}
}
