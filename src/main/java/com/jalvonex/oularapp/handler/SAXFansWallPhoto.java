/*
 * Collects FansWallPhoto objects from img elements. Each img start tag opens a new object, and the
 * appid, imgpubdate, imglink and thumblink children copy their text into it. The img end tag adds
 * the object to the list.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.FansWallPhoto;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXFansWallPhoto extends DefaultHandler {
	private String tagName;
	private ArrayList<FansWallPhoto> listFansPhoto = new ArrayList<FansWallPhoto>();
	private FansWallPhoto FansPhoto = null;
	private StringBuffer sb = new StringBuffer();
	
	public void startDocument() throws SAXException {

	}
	
	/**
	 * Returns the list being filled; an entry appears only once its img end tag has been read.
	 */
	public ArrayList<FansWallPhoto> getListFansPhoto() {
		return listFansPhoto;
	}
	
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("img")) {
			FansPhoto = new FansWallPhoto();
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName.equals("img"))
		{
			sb.append(ch, start, length);
		}else if (tagName.equals("appid")) {
			// The field takes only this callback's text, so a value the parser delivers in pieces
			// keeps its last piece.
			FansPhoto.appid = new String(ch, start, length);
		} else if (tagName.equals("imgpubdate")) {
			FansPhoto.imgpubdate = new String(ch, start, length);
		} else if (tagName.equals("imglink")) {
			FansPhoto.imglink = new String(ch, start, length);
		} else if (tagName.equals("thumblink")) {
			FansPhoto.thumblink = new String(ch,start,length);
		}
		
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("img")) {
			listFansPhoto.add(FansPhoto);
		}
		// With tagName empty, whitespace between elements falls through every branch.
		tagName = "";
	}
	
}
