package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Login;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXLogin extends DefaultHandler {
	private String tagName;
	private Login login;
	
	/**
	 * Returns null if the response had no <result> element.
	 */
	public Login getUser() {
		return login;
	}
	
	public void startDocument() throws SAXException {

	}
	
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		// The fields below write into this Login. A field tag before <result> would find login
		// null.
		if(tagName.equals("result")) {
			login=new Login();
		}
		
	}

	
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(tagName.equals("err_code")) {
			// Integer.parseInt throws NumberFormatException if the err_code text is not a plain
			// integer.
			login.err_code=Integer.parseInt(new String(ch, start, length));
		}else if(tagName.equals("err_msg")) {
			login.err_msg=new String(ch, start, length);
		}else if(tagName.equals("appuid")) {
			login.appuid=new String(ch, start, length);
		}else if(tagName.equals("uname")) {
			login.uname=new String(ch, start, length);
		}else if(tagName.equals("email")) {
			login.email=new String(ch, start, length);
		}else if(tagName.equals("pass")) {
			login.pass=new String(ch, start, length);
		}else if(tagName.equals("icon")) {
			login.icon=new String(ch, start, length);
		}else if(tagName.equals("sinastr")) {
			login.sinastr=new String(ch, start, length);
		}
		
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Clearing tagName keeps whitespace after a closing tag out of the last field and out of
		// the err_code parse.
		tagName="";
	}
}
