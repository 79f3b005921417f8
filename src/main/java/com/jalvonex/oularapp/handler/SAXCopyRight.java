package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.CopyRight;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXCopyRight extends DefaultHandler {
	
	private String tagName;
	/**
	 * Created up front, so getData never returns null, even when no element matched.
	 */
	private CopyRight copyRight=new CopyRight();
	private StringBuffer sb=new StringBuffer();
	private boolean isCDATA=false;
	
	public CopyRight getData() {
		return copyRight;
	}
	
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if("content".equals(tagName)) {
			isCDATA=true;
		}
	}


	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isCDATA) {
			sb.append(ch, start, length);
		}else if("err_code".equals(tagName)) {
			// parseInt throws NumberFormatException when the err_code text is not a plain integer,
			// for example when it has surrounding spaces.
			copyRight.err_code=Integer.parseInt(new String(ch, start, length));
		}else if("err_msg".equals(tagName)) {
			copyRight.err_msg=new String(ch, start, length);
		}else if("appid".equals(tagName)) {
			copyRight.appid=new String(ch, start, length);
		}
	}


	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if("content".equals(localName)) {
			copyRight.content=sb.toString();
			isCDATA=false;
			sb.setLength(0);
		}
		tagName="";
	}
	
}
