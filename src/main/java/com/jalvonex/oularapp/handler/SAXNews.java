package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.News;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 功能描述：这是一个自定义的sax解析类
 */
public class SAXNews extends DefaultHandler {
	/**
	 * in_item limits collection to text inside item elements, so the channel's own title and link
	 * are ignored. in_mainTitle keeps only the first title of each item.
	 */
	private boolean in_item = false;
	private boolean in_mainTitle = false;
	private String title = "";
	private StringBuffer buf = new StringBuffer();
	private List<News> li;
	private News news;

	public List<News> getParsedData() {
		return li;
	}

	public String getRssTitle() {
		return title;
	}

	@Override
	public void startDocument() throws SAXException {
		// The list is created per document. getParsedData returns null before any parse and a new
		// list after each one.
		li = new ArrayList<News>();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		// Each element starts with an empty buf, so text of a child that is not stored (guid,
		// category, a second title) does not run into the next field.
		buf.setLength(0);
		if (localName.equals("item")) {
			in_item = true;
			in_mainTitle = true;
			news = new News();
		} else if (localName.equals("title")) {
		} else if (localName.equals("link")) {
		} else if (localName.equals("description")) {
		} else if (localName.equals("pubDate")) {
		} else if (localName.equals("source")) {
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {

		if (localName.equals("item")) {
			in_item = false;
			li.add(news);
		} else if (localName.equals("title")) {
			if (in_item && in_mainTitle) {
				news.setTitle(buf.toString().trim());
				buf.setLength(0);
				in_mainTitle = false;
			}
		} else if (localName.equals("link")) {
			if (in_item) {
				news.setLink(buf.toString().trim());
				buf.setLength(0);
			}
		} else if (localName.equals("description")) {
			if (in_item) {
				news.setDescription(buf.toString().trim());
				buf.setLength(0);
			}
		} else if (localName.equals("pubDate")) {
			if (in_item) {
				// The text goes through the Date(String) constructor, which throws
				// IllegalArgumentException if it cannot read it. The result is written as
				// month-day hour:minute in the default time zone.
				news.setPubDate(new SimpleDateFormat("MM-dd HH:mm")
						.format(new Date(buf.toString().trim())));
				buf.setLength(0);

			}
		} else if (localName.equals("source")) {
			if (in_item) {
				news.setSource(buf.toString().trim());
				buf.setLength(0);
			}
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		// Every chunk inside an item goes into buf, including whitespace between child elements.
		// startElement clears what came before a child, and the trim calls in endElement remove
		// the rest.
		if (in_item) {
			buf.append(ch, start, length);
		}
	}
}
