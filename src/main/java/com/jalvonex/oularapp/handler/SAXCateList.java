package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Category;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析分类列表
 *
 */
public class SAXCateList extends DefaultHandler {
	/**
	 * Tags are matched on localName, not qName.
	 */
	private String tagName;
	private boolean isCDATA = false;
	private ArrayList<Category> listCategorys = new ArrayList<Category>();
	private StringBuffer sb = new StringBuffer();
	private Category category;

	// 文档开始和结束，可以省略
	public void startDocument() throws SAXException {
	}

	public void endDocument() throws SAXException {

	}

	public ArrayList<Category> getParsedData() {
		return this.listCategorys;
	}

	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		tagName = localName;
		// Each <category> starts a new Category. Later fields go into it until </category> adds it
		// to the list.
		if (tagName.equals("category")) {
			isCDATA = false;
			category = new Category();
		} else if (tagName.equals("categoryname")) {
			isCDATA = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The categoryname text is gathered across calls and stored only at its end tag. The other
		// fields are gathered in sb too and take all the text so far on each call.
		if (isCDATA) {
			sb.append(ch, start, length);
		} else if (tagName.equals("categoryid")) {
			// Integer.parseInt throws NumberFormatException on blank or non-numeric text, which
			// stops the parse.
			category.categoryId = Integer
					.parseInt(sb.append(ch, start, length).toString());
		} else if (tagName.equals("appid")) {
			category.appId = sb.append(ch, start, length).toString();
		}else if(tagName.equals("appModuleId")) {
			category.appModuleId =sb.append(ch, start, length).toString();
		}

	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("categoryname")) {
			category.categoryName = sb.toString();
			isCDATA = false;
			sb.setLength(0);
		} else if (localName.equals("category")) {
			listCategorys.add(category);
		}
		// Clearing tagName keeps whitespace after a closing tag out of the last field, for example
		// out of parseInt for categoryid; clearing sb starts the next field's text afresh.
		tagName = "";
		sb.setLength(0);
	}
}
