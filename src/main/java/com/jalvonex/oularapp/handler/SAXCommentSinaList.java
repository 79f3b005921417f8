/*
 * Builds a list of CommentSina from comment elements. Text is gathered only inside a comment. At
 * each child's end tag, its trimmed text goes to id, name, content or time, and at the comment's
 * end tag the object is added. Elements are matched by localName, so the parser must report local
 * names. The list is created in startDocument, so getListCommentSina returns null before parsing.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.CommentSina;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析微博评论列表
 * 
 */
public class SAXCommentSinaList extends DefaultHandler {
	private boolean in_item = false; // 判断是否进入comment标签后
	private StringBuffer buf = new StringBuffer(); // 保存截取到的字符
	private ArrayList<CommentSina> list;
	private CommentSina comment;

	public ArrayList<CommentSina> getListCommentSina() {
		return list;
	}

	@Override
	public void startDocument() throws SAXException {
		list = new ArrayList<CommentSina>();
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		if (localName.equals("comment")) {
			in_item = true;
			comment = new CommentSina();
		}
		// Clearing at every start tag drops text from earlier siblings, so each field gets only
		// its own text.
		buf.setLength(0);
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("comment")) {
			in_item = false;
			list.add(comment);
		} else if (in_item) {
			if (localName.equals("id")) {
				comment.id = buf.toString().trim();
			} else if (localName.equals("name")) {
				comment.name = buf.toString().trim();
			} else if (localName.equals("content")) {
				comment.content = buf.toString().trim();
			} else if (localName.equals("time")) {
				comment.time = buf.toString().trim();
			}
		}
		buf.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (in_item) {
			// characters may be called several times for one element, so text is appended, not
			// assigned.
			buf.append(ch, start, length);
		}
	}
}
