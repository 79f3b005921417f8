/*
 * Fills one Login object, created at the result element. Each field takes the text of the element
 * of the same name, rebuilt in text from the start of that element.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Login;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXLogin extends DefaultHandler {
	private String tagName;
	private StringBuilder text = new StringBuilder();
	private Login login;
	
	/**
	 * Returns null if no result element was read.
	 */
	public Login getUser() {
		return login;
	}
	
	public void startDocument() throws SAXException {

	}
	
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		// The text buffer is emptied at every start tag and end tag, so one element's text never
		// carries into the next.
		text.setLength(0);
		if(tagName.equals("result")) {
			login=new Login();
		}
		
	}

	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// The text of one element may come in several pieces; each field gets all of it so far.
		text.append(ch, start, length);
		if(tagName.equals("err_code")) {
			// The whole text so far is parsed, so "4" then "2" in two callbacks gives 4 and then
			// 42. Text that is not a plain integer, spaces included, throws NumberFormatException.
			login.err_code=Integer.parseInt(text.toString());
		}else if(tagName.equals("err_msg")) {
			login.err_msg=text.toString();
		}else if(tagName.equals("appuid")) {
			login.appuid=text.toString();
		}else if(tagName.equals("uname")) {
			login.uname=text.toString();
		}else if(tagName.equals("email")) {
			login.email=text.toString();
		}else if(tagName.equals("pass")) {
			login.pass=text.toString();
		}else if(tagName.equals("icon")) {
			login.icon=text.toString();
		}else if(tagName.equals("sinastr")) {
			login.sinastr=text.toString();
		}
		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing tagName makes whitespace after an end tag match no field.
		tagName="";
		text.setLength(0);
	}
}
