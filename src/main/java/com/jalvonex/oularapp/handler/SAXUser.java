/*
 * Builds one User from an XML stream through SAX callbacks. startElement records the current tag
 * in tagName and creates a fresh User at each userinfo tag. characters either buffers text for
 * name, province, city and location, or writes it straight into the matching User field.
 * endElement moves buffered text into the User and resets the buffer. tagName, isUrl and sb carry
 * state between these callbacks, and getUser is read once parsing is done.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.User;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXUser extends DefaultHandler
{
	
	//标签名词
	private String tagName;
	//存放解析结果的对象
	private User user;
	//是否正在收集需拼接的文本
	private boolean isUrl;
	/**
	 * Holds the text of the open name, province, city or location element; it is emptied at each
	 * of those end tags.
	 */
	private StringBuffer sb=new StringBuffer();
	
	/**
	 * Null until a userinfo tag starts; a later userinfo replaces it.
	 */
	public User getUser()
	{
		return user;
	}
	
	@Override
	public void startDocument() throws SAXException
	{
			
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException
	{
		tagName=localName;
		if(tagName.equals("userinfo"))
		{
			user=new User();
			isUrl=false; 		
		}
		else if(tagName.equals("name"))
		{
			// Text of these four tags can arrive over several characters calls, so it is buffered
			// rather than assigned.
			isUrl =true;
		}
		else if(tagName.equals("province"))
			{
				isUrl =true;
			}
			else if(tagName.equals("city"))
			{
				isUrl =true;
			}
			else if(tagName.equals("location"))
			{
				isUrl =true;
			}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
	
		if(isUrl){
			sb.append(ch, start, length);
			
			
		}
		else 
		{
			//获取Id
			if(tagName.equals("id"))
			{
				user.id=new String(ch, start, length);
			}
			//获取icon
			else if(tagName.equals("icon"))
			{
				user.icon=new String(ch, start, length);
			}
			//获取gender
			else if(tagName.equals("gender"))
			{
				user.gender=new String(ch, start, length);
			}
			//获取followers_count
			else if(tagName.equals("followers_count"))
			{
				user.followers_count=new String(ch, start, length);
			}
			//获取friends_count
			else if(tagName.equals("friends_count"))
			{
				user.friends_count=new String(ch, start, length);
			}
			//获取statuses_count
			else if(tagName.equals("statuses_count"))
			{
				user.statuses_count=new String(ch, start, length);
			}
			//获取favourites_count
			else if(tagName.equals("favourites_count"))
			{
				user.favourites_count=new String(ch, start, length);
			}
		}
		}
	
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		//标签中name
		if(localName.equals("name"))
		{
		
				user.name=sb.toString();
				isUrl=false;
				sb.setLength(0);
			
		}
		//标签中省份
		else if(localName.equals("province"))
		{
			user.province=sb.toString();
		
			isUrl=false;
			sb.setLength(0);
		}
		//标签中的城市
		else if(localName.equals("city"))
		{
			user.city=sb.toString();
		
			isUrl=false;
			sb.setLength(0);
		}
		//标签中的location
		else if(localName.equals("location"))
		{
			user.location=sb.toString();
		
			isUrl=false;
			sb.setLength(0);
		}
		
		
		
		
		// Blanking tagName keeps whitespace between elements from matching a field in characters.
		tagName="";
	}
}
