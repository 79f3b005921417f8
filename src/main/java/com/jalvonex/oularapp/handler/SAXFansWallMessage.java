/*
 * Builds a list of FansWallMessage objects, one per comment element. startElement opens a new
 * object, characters copies each child's text into it, and endElement appends it to the list when
 * comment closes. Children are matched by tag name alone, so how deeply they are nested does not
 * matter.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.FansWallMessage;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

//解析粉丝墙消息数据
public class SAXFansWallMessage extends DefaultHandler {

	
	private String tagName;
	private ArrayList<FansWallMessage> listFansMessage = new ArrayList<FansWallMessage>();
	private FansWallMessage FansMessage = null;
	private StringBuffer sb = new StringBuffer();
	
	public void startDocument() throws SAXException {

	}
	
	public ArrayList<FansWallMessage> getListFansMessage() {
		return listFansMessage;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("comment")) {
			FansMessage = new FansWallMessage();
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text directly inside comment, such as whitespace before its first child, is appended to
		// sb and copied to no field.
		if(tagName.equals("comment"))
		{
			sb.append(ch, start, length);
		}else if (tagName.equals("mid")) {
			// Each callback sets the field to that call's text alone, so a value the parser splits
			// keeps only its last piece.
			FansMessage.mid = new String(ch, start, length);
		} else if (tagName.equals("appid")) {
			FansMessage.appid = new String(ch, start, length);
		} else if (tagName.equals("author")) {
			FansMessage.author = new String(ch, start, length);
		}else if(tagName.equals("icon")) {
			FansMessage.icon = new String(ch, start, length);
		}else if (tagName.equals("putime")) {
			// The putime tag fills the puttime field.
			FansMessage.puttime = new String(ch, start, length);
		} else if (tagName.equals("message")) {
			FansMessage.message = new String(ch,start,length);
		}else if (tagName.equals("thumblink")) {
			FansMessage.thumblink = new String(ch,start,length);
		}else if (tagName.equals("longitude")) {
			FansMessage.longitude = new String(ch, start, length);
		} else if (tagName.equals("latitude")) {
			FansMessage.latitude = new String(ch, start, length);
		}
		
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("comment")) {
			listFansMessage.add(FansMessage);
		}
		// Reset so text after any end tag, like indentation, matches no branch and leaves the
		// fields as they are.
		tagName = "";
	}
	
}
