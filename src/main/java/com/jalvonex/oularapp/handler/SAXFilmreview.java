/*
 * Builds a list of Filmreview objects, one per review element. The rid, author, putime, title,
 * summary, content and icon children set isUrl, so their text is appended to sb across callbacks.
 * At each of their end tags the text moves into the object and sb and isUrl are cleared. The appid
 * and authorid values are set directly from each text callback, and the review end tag adds the
 * object to the list.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Filmreview;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXFilmreview extends DefaultHandler {
	/**
	 * True while inside one of the gathered children; characters tests it before tagName, so while
	 * it is set no direct field is written.
	 */
	private boolean isUrl;
	private String tagName;
	private ArrayList<Filmreview> listFilm=new ArrayList<Filmreview>();
	private StringBuffer sb=new StringBuffer();
	private Filmreview filmreview;
	
	public ArrayList<Filmreview> getListFilm() {
		return listFilm;
	}
	
	public void startDocument() throws SAXException {

	}

	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName=localName;
		if(tagName.equals("review")){
			filmreview=new Filmreview();
			isUrl=false;
		}else if(tagName.equals("rid")) {
			isUrl=true;
		}else if(tagName.equals("author")) {
			isUrl=true;
		}else if(tagName.equals("putime")) {
			isUrl=true;
		}else if(tagName.equals("title")) {
			isUrl=true;
		}else if(tagName.equals("summary")) {
			isUrl=true;
		}else if(tagName.equals("content"))
		{
			isUrl=true;
		}else if(tagName.equals("icon")) {
			isUrl=true;
		}
		
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isUrl)
		{
			sb.append(ch, start, length);
		}
		else if(tagName.equals("appid")) {
			// Only this callback's text is kept, so a value split by the parser holds its last
			// piece.
			filmreview.appid = new String(ch, start, length);
		}else if(tagName.equals("authorid")) {
			filmreview.authorid = new String(ch, start, length);
		}
		
	}
	
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if(localName.equals("rid"))	{
			// The rid text is stored as vid.
			filmreview.vid=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if (localName.equals("author")) {
			filmreview.author=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("putime"))	{
			// The putime tag fills pubtime.
			filmreview.pubtime=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("title"))	{
			filmreview.title=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("summary"))	{
			filmreview.summary=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("content"))	{
			filmreview.content=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("icon"))	{
			filmreview.icon=sb.toString();
			isUrl=false;
			sb.setLength(0);
		}else if(localName.equals("review"))	{
			listFilm.add(filmreview);
			isUrl=false;
			sb.setLength(0);
		}
		// Reset so text after an end tag is matched to no field.
		tagName = "";
	}
}
