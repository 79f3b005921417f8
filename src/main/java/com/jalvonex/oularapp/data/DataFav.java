/*
 * Keeps a process-wide list of favourites, turns a list of Fav entries into an XML string, and
 * writes a string to a fav.xml file under the app's stored path. The two methods work as a pair:
 * the caller first builds the text with writeToString, then passes it to writeToXml. Neither
 * method reads or changes FavList. The list is emptied only by clear().
 */
package com.jalvonex.oularapp.data;

import android.content.Context;
import android.util.Xml;

import com.jalvonex.oularapp.javabean.Fav;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 收藏数据层
 * 
 *
 */
public class DataFav {
	
	/**
	 * Static, so the same list is shared by every caller for the life of the process.
	 */
	public static ArrayList<Fav> FavList= new ArrayList<Fav>();
	//清空list
	public static void clear(){
		FavList.clear();
	}
	//将收藏列表序列化为xml字符串
	public static String writeToString(List<Fav> fav) {
		// The serializer writes into the StringWriter, so the XML is built in memory, not streamed
		// to a file.
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", true);//写入xml第一行：headers
			serializer.startTag("", "fav");
			// Each Fav becomes one fav_id element. Its fav_id is carried as an attribute, and
			// every other field is a child element. id, type and mod_id go through String.valueOf;
			// the string fields are written as they are.
			for (Fav cover:fav) {

				serializer.startTag("", "fav_id");
				serializer.attribute("", "fav_id", cover.fav_id);
				serializer.startTag("", "id");
				serializer.text(String.valueOf(cover.id));
				serializer.endTag("", "id");
				serializer.startTag("", "type");
				serializer.text(String.valueOf(cover.type));
				serializer.endTag("", "type");
				serializer.startTag("", "mod_id");
				serializer.text(String.valueOf(cover.mod_id));
				serializer.endTag("", "mod_id");
				serializer.startTag("", "title");
				serializer.text(cover.title);
				serializer.endTag("", "title");
				serializer.startTag("", "left");
				serializer.text(cover.left);
				serializer.endTag("", "left");
				serializer.startTag("", "right");
				serializer.text(cover.right);
				serializer.endTag("", "right");
				serializer.startTag("", "content");
				serializer.text(cover.content);
				serializer.endTag("", "content");
				serializer.startTag("", "url");
				serializer.text(cover.url);
				serializer.endTag("", "url");
				serializer.startTag("", "icon");
				serializer.text(cover.icon);
				serializer.endTag("", "icon");
				serializer.startTag("", "small_image");
				serializer.text(cover.small_image);
				serializer.endTag("", "small_image");
				serializer.startTag("", "middle_image");
				serializer.text(cover.middle_image);
				serializer.endTag("", "middle_image");
				serializer.startTag("", "big_image");
				serializer.text(cover.big_image);
				serializer.endTag("", "big_image");
				serializer.startTag("", "other");
				serializer.text(cover.other);
				serializer.endTag("", "other");
				serializer.startTag("", "beitai");
				serializer.text(cover.beitai);
				serializer.endTag("", "beitai");
				serializer.endTag("", "fav_id");
			}
			serializer.endTag("", "fav");
			serializer.endDocument();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If any of the caught exceptions occurs, the writer keeps whatever was written before the
		// failure, so the result can be partial XML. An empty list gives the header and an empty
		// fav element.
		return writer.toString();
	}
	//将String写入fav.xml
	public static boolean writeToXml(Context context, String content){
		boolean isReturn = false;
		try {
			DataAccess dataAccess = new DataAccess(context);
			// The target path is the "STORE" value from DataAccess with "List/fav.xml" added
			// directly after it. The stored value therefore has to end with a separator, and the
			// List directory has to exist already.
			String storePath = dataAccess.getString("STORE");
			File writeFile = new File(storePath + "List/fav.xml");
			// FileOutputStream replaces any existing fav.xml rather than adding to it.
			FileOutputStream fos = new FileOutputStream(writeFile);
			fos.write(content.getBytes());
			fos.close();
			isReturn = true;
		} catch (Exception e) {
			isReturn = false;
		}
		return isReturn;
	}
}
