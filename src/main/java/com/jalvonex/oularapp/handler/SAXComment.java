/*
 * Builds a list of CommentBean objects from a comment-list reply as the SAX parser calls back.
 * startElement records the current tag and opens a new bean at each comment element. characters
 * routes text into that bean, and endElement stores the gathered text and appends the bean when
 * comment closes. The author, message, imglink and thumblink fields gather their text in sb while
 * isCDATA is set, so text split over several callbacks is kept whole.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.CommentBean;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析评论DE数据列表
 *
 */
public class SAXComment extends DefaultHandler {
	private boolean isCDATA;
	private String tagName;
	private CommentBean comment;
	private ArrayList<CommentBean> comments=new ArrayList<CommentBean>();
	private StringBuffer sb = new StringBuffer();
	
	/**
	 * Returns the live list the parser fills, so read it after parsing ends; a comment joins it
	 * only at its closing tag.
	 */
	public ArrayList<CommentBean> getParseData() {
		return comments;
	}
	
	public void startDocument() throws SAXException {
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if(tagName.equals("comment"))
		{
			// Each comment element gets its own bean, so the beans already in the list keep their
			// values.
			comment = new CommentBean();
			isCDATA=false;
		}else if (tagName.equals("author")) {
			// Setting isCDATA routes every later text callback into sb until the matching end tag
			// clears it.
			isCDATA=true;
		}else if(tagName.equals("message"))
		{
			isCDATA=true;
		}else if (tagName.equals("imglink")) {
			isCDATA=true;
		}else if(tagName.equals("thumblink"))
		{
			isCDATA=true;
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isCDATA)
		{
			sb.append(ch, start, length);
		}else {
			// Text in tags not listed below, including the comment wrapper, is dropped. The listed
			// fields gather their text in sb and take all of it so far on each call.
			String data = new String(ch, start, length);
			if (tagName.equals("cid")) {
				comment.cid = sb.append(data).toString();
			} else if (tagName.equals("appid")) {
				comment.appid = sb.append(data).toString();
			}else if(tagName.equals("appModuleId"))
			{
				comment.appModuleId=sb.append(data).toString();
			} else if (tagName.equals("authorid")) {
				comment.authorid = sb.append(data).toString();
			} else if (tagName.equals("id")) {
				comment.id = sb.append(data).toString();
			} else if (tagName.equals("idtype")) {
				comment.idtype = sb.append(data).toString();
			} else if (tagName.equals("putime")) {
				comment.putime = sb.append(data).toString();
			} 
		}
		
	}
	

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName=localName;
		// Matches any closing tag whose name ends in author, and stores the text gathered for it
		// as the author.
		if(tagName.endsWith("author")){
			comment.author = sb.toString();
			 isCDATA=false;
			 sb.setLength(0);
		}else if(tagName.equals("message")){
			comment.message = sb.toString();
			 isCDATA=false;
			 sb.setLength(0);
		}else if(tagName.equals("imglink")){
			comment.imglink = sb.toString();
			 isCDATA=false;
			 sb.setLength(0);
		}else if(tagName.equals("thumblink")){
			comment.thumblink = sb.toString();
			 isCDATA=false;
			 sb.setLength(0);
		}else if(tagName.equals("comment"))
		{
			// The bean is added only here, so a comment element with no end tag never reaches the
			// list.
			comments.add(comment);
			isCDATA=false;
			sb.setLength(0);
		}
		// Text after a closing tag belongs to no field, and the next field starts with an empty sb.
		tagName="";
		sb.setLength(0);
	}
}
