/*
 * Builds DOM documents from a file path or a stream with external entity and DTD loading turned
 * off, reads trimmed text from elements, and drains a stream into a String. Both builders end in
 * buildDocment, so the parser setup lives in one place. The read helpers return null when a tag or
 * child is absent.
 */
package com.jalvonex.oularapp.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class XmlUtils {

	
	/**
	 * getElementsByTagName searches every depth in document order, so this takes the first
	 * matching descendant, not only a direct child. It returns null when none exists.
	 */
	public static String getOnlyChildValue(Element currElement,String childName){
		NodeList childs=currElement.getElementsByTagName(childName);
		if(childs.getLength()>0){
			return getTrimNodeValue(childs.item(0));
		}
		return null;
	}
	
	public static String getTrimNodeValue(Node node){
		Node child=node.getFirstChild();
		// Uses the text of the first child, so <name> Foo </name> gives "Foo". A node with no
		// children gives null.
		return child!=null?child.getNodeValue().trim():null;
	}
	
		public static Document buildDocumentPath(String xml) throws SAXException, IOException, ParserConfigurationException
		{
			InputStream is = new FileInputStream(new File(xml));
			return buildDocment(is);

		}
		
	public static Document buildDocment(InputStream is) throws SAXException, IOException, ParserConfigurationException{

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// keep the parser from loading external entities and DTDs
		disableFeature(factory, "http://xml.org/sax/features/external-general-entities");
		disableFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
		disableFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
		
		DocumentBuilder documentBuilder = factory.newDocumentBuilder();
		Document document =  documentBuilder.parse(is);
		return document;
		
	}

	// parsers that do not know the feature are left as they are
	private static void disableFeature(DocumentBuilderFactory factory, String feature){
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException e) {
		}
	}

	public static String convertStreamToString(InputStream is, String ecoding) throws IOException{
		// Capacity starts at available() or 16, whichever is larger. The loop stops when read
		// returns -1 at end of stream, and the finally closes the caller's stream even when
		// decoding fails.
		StringBuilder sb = new StringBuilder(Math.max(16, is.available()));
		char[] tmp = new char[4096];
		try {
			InputStreamReader reader = new InputStreamReader(is, ecoding);
			while(true){
				int cnt = reader.read(tmp);
				if(cnt<=0){
					break;
				}
				sb.append(tmp, 0, cnt);
			}
		} finally {
			is.close();
		}
		return sb.toString();
	}

}
