/*
 * Turns XML track elements into a list of SumVideo objects. Each track start creates a new
 * SumVideo in video, and each track end appends it to videos. Title, artist, play link, image link
 * and description are gathered in sb across characters calls and stored at their end tag. Id,
 * publish date, link type and the three counts are taken from the text chunk directly.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.SumVideo;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXVideo extends DefaultHandler
{
	//标签名词
	private String tagName;
	//存放解析结果的对象
	private ArrayList<SumVideo> videos=new ArrayList<SumVideo>();
	private SumVideo video;
	private boolean isCDATA = false;
	/**
	 * Collects text of the five buffered tags; reset at their end tags and at track end.
	 */
	private StringBuffer sb=new StringBuffer();
	
	/**
	 * Returns the handler's own list, which is never cleared, so parsing twice with one handler
	 * appends to the earlier results.
	 */
	public ArrayList<SumVideo> getvideos()
	{
		return videos;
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
		if(tagName.equals("track"))
		{
			video=new SumVideo();
			isCDATA = false;
		}
		else if(tagName.equals("videotitle"))
		{
			isCDATA =true;
			}
		
		else if(tagName.equals("videoartist"))
		{
			isCDATA =true;
			}
		else if(tagName.equals("videoplaylink"))
		{
			isCDATA =true;
			}
		else if(tagName.equals("videoimagelink"))
		{
			isCDATA =true;
			}
		
		else if(tagName.equals("videodesc"))
		{
			isCDATA =true;
		}
		
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException
	{
		if(isCDATA){
			sb.append(ch, start, length);	
		}
		else
		{
			String data = new String(ch, start, length);
			if(tagName.equals("videoid"))
			{
				video.videoid=data;
			}
			//获取videopubdate
			else if(tagName.equals("videopubdate"))
			{
				video.videopubdate=data;
			}
			//获取videolinktype
			else if(tagName.equals("videolinktype"))
			{
				// Integer.parseInt throws NumberFormatException for blank or non-numeric text, and
				// the exception propagates out of the parse.
				video.videolinktype=Integer.parseInt(data);
			}
			//获取videofav
			else if(tagName.equals("videofav"))
			{
				video.setVideofav(data);
			}
			//获取videocomcount
			else if(tagName.equals("videocomcount"))
			{
				video.setVideocomcount(data);
			}
			//获取videoplaycount
			else if(tagName.equals("videoplaycount"))
			{
				video.setVideoplaycount(data);
			}

		}
	}
	
	
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException
	{
		//标签中的videotitle
		if(localName.equals("videotitle"))
		{
			video.videotitle=sb.toString();
			isCDATA=false;
			sb.setLength(0);	
		}
		//标签中的videoartist
		else if(localName.equals("videoartist"))
		{
			video.videoartist=sb.toString();
			isCDATA=false;
			sb.setLength(0);
		}
		//标签中的videoplaylink
		else if(localName.equals("videoplaylink"))
		{
			// Decoded with URLDecoder using the platform default charset, so %2F becomes / and +
			// becomes a space.
			video.videoplaylink=URLDecoder.decode(sb.toString());
			isCDATA=false;
			sb.setLength(0);
		}
		//标签中的videoimagelink
		else if(localName.equals("videoimagelink"))
		{
			video.videoimagelink=sb.toString();
			isCDATA=false;
			sb.setLength(0);
		}
		//标签中的videodesc
		else if(localName.equals("videodesc"))
		{
			video.videodesc=sb.toString();
			isCDATA=false;
			sb.setLength(0);
		}
		//标签结束
		else if(localName.equals("track"))
		{
			videos.add(video);
			sb.setLength(0);
			isCDATA =false;
		}
		// Blanking tagName stops whitespace between elements from overwriting a directly assigned
		// field in characters.
		tagName="";
	}
}
