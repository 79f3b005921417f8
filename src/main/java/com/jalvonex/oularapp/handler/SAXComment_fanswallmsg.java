/*
 * Collects CommentBean objects, one per comment element, and adds each to the list at its end tag.
 * The text of author and message is appended to sb while containCData is true and stored at their
 * end tags. The putime, icon and id values are copied straight from each text callback.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.CommentBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//解析粉丝墙消息
public class SAXComment_fanswallmsg extends DefaultHandler{
	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	private CommentBean comment;
	private StringBuffer sb = new StringBuffer();
	private String tagName;
	private Boolean containCData = false;
	
	public ArrayList<CommentBean> getcomments()
	{
		return comments;
	}
	
	public void startDocument() throws SAXException {

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("comment"))
		{
			comment = new CommentBean();
		}
		else if(tagName.equals("author") || tagName.equals("message"))
		{
			containCData = true;
		}
	}
	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		if(!containCData)
		{
			// Each callback replaces the field with its own piece of text, so a value split by the
			// parser keeps only its last piece.
			String data = new String(ch, start, length);
			if(tagName.equals("putime"))
				comment.putime = data;
			else if(tagName.equals("icon"))
				comment.iconUrl = data;
			else if(tagName.equals("id"))
				comment.id = data;
		}
		else
		{
			sb.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
		if(localName.equals("comment"))
		{
			comments.add(comment);
		}
		else if(localName.equals("message"))
		{
			comment.message = sb.toString();
			sb.setLength(0);
			containCData = false;
		}
		else if(localName.equals("author"))
		{
			comment.author = sb.toString();
			sb.setLength(0);
			containCData = false;
		}
		// With tagName cleared, whitespace after a closing tag matches no branch and leaves the
		// last field unchanged.
		tagName="";
	}
}
