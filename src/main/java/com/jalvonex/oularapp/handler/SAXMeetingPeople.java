/*
 * Collects one MeetingPeople per joinrecord element during a SAX parse, filling its username,
 * company and job from the username, company and position children. startElement creates the
 * object and raises isUrl for those three text children. characters appends text to sb only while
 * isUrl is set. endElement then copies sb into the matching field, clears sb and lowers the flag,
 * and the finished object is added to the list when joinrecord ends. Text is stored untrimmed, so
 * spaces or line breaks inside an element are kept.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.MeetingPeople;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXMeetingPeople extends DefaultHandler {

	private String tagName;
	private MeetingPeople meetingPeople;
	/**
	 * Created with the handler and never cleared, so every joinrecord of every parse run through
	 * this instance is appended here.
	 */
	private ArrayList<MeetingPeople> listMeetingPeople = new ArrayList<MeetingPeople>();
	private boolean isUrl;
	private StringBuffer sb = new StringBuffer();;

	public ArrayList<MeetingPeople> getListMeetingPeople() {
		return listMeetingPeople;
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		if (tagName.equals("joinrecord")) {
			meetingPeople = new MeetingPeople();
			isUrl = false;
		} else if (tagName.equals("username")) {
			isUrl = true;
		} else if (tagName.equals("company")) {
			isUrl = true;
		} else if (tagName.equals("position")) {
			isUrl = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isUrl) {
			sb.append(ch, start, length);

		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equals("username")) {
			meetingPeople.username = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("company")) {
			meetingPeople.company = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("position")) {
			meetingPeople.job = sb.toString();
			isUrl = false;
			sb.setLength(0);
		} else if (localName.equals("joinrecord")) {
			listMeetingPeople.add(meetingPeople);
			isUrl = false;
		}
		tagName = "";
	}

}
