/*
 * Parses a list of Weibo posts from XML. startDocument creates the list and a first Weibo. Each
 * user element collects fields into the current Weibo, and its end tag adds that Weibo to the list
 * and starts a new one. Text is buffered only inside user, trimmed at each known field end tag,
 * then cleared. Inside an other element the same fields go to a WeiboOther instead, which is
 * attached to the enclosing Weibo when other ends.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.javabean.WeiboOther;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * sax解析微博
 * 
 */
public class SAXWeibo extends DefaultHandler {
	private boolean in_item = false; // 判断是否进入user标签后
	public String title = "";
	private StringBuffer buf = new StringBuffer(); // 保存你截取到的字符
	private List<Weibo> li;
	private Weibo weibo;
	private WeiboOther weiboOther;
	private String weibo_name;
	/**
	 * True between the other start and end tags; it routes field text to weiboOther instead of
	 * weibo.
	 */
	private boolean isOther=false;
	/**
	 * Null until startDocument runs; after that it holds the list filled during parsing.
	 */
	public List<Weibo> getParsedData() {
		return li;
	}

	@Override
	public void startDocument() throws SAXException {
		li = new ArrayList<Weibo>();
		weibo=new Weibo();
	}

	@Override
	public void endDocument() throws SAXException {
		
	}

	@Override
	public void startElement(String namespaceURI, String localName,
			String qName, Attributes atts) throws SAXException {
		
		if (localName.equals("user")) {
			in_item = true;
		}else if(localName.equals("body")){
			// Stores the page attribute on the Weibo then being built, which is the next one added
			// to the list.
			weibo.setPage(atts.getValue("page"));
		}
		else if("other".equals(localName))
		{
			isOther=true;
			weiboOther=new WeiboOther();
		}	
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName)
			throws SAXException {
		if (localName.equals("user")) {
			in_item = false;
			li.add(weibo);
			weibo=new Weibo();
		}else if (localName.equals("aid")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.aid=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setAid(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("uid")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.uid=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setUid(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("name")) {
			if (in_item) {
				weibo_name = buf.toString().trim();
				if(isOther)
				{
					weiboOther.name=weibo_name;
					buf.setLength(0);
				}
				else
				{
					weibo.setName(weibo_name);
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("icon")) {
			if (in_item) {

				if(isOther)
				{
					weiboOther.icon=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setIcon(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("content")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.content=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setContent(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("comnum")) {
			// comnum and rt always go to the outer Weibo, even inside other.
			if (in_item) {
				weibo.comnum=buf.toString().trim();
				 buf.setLength(0);
			}

		}else if(localName.equals("rt")){
			if (in_item) {
				weibo.rt=buf.toString().trim();
				 buf.setLength(0);
			}
		}
		else if (localName.equals("image")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.image=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setImage(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("bigimage")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.bigimage=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setBigimgae(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}

		} else if (localName.equals("time")) {
			// For the outer Weibo the text is seconds since the epoch, multiplied by 1000 and
			// formatted as MM-dd  HH:mm in the default time zone, so 86400 gives 01-02  00:00
			// under UTC. Non-numeric text throws NumberFormatException. Times inside other stay
			// raw.
			if (in_item) {
				if(isOther)
				{
					weiboOther.time=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					// 秒级时间戳转为显示格式
					weibo.setTime(new SimpleDateFormat("MM-dd  HH:mm").format(
							new Date(new Long(buf.toString().trim()) * 1000)).toString());
					 buf.setLength(0);
				}
				
			}
		}else if (localName.equals("link")) {
			if (in_item) {
				if(isOther)
				{
					weiboOther.link=buf.toString().trim();
					buf.setLength(0);
				}
				else
				{
					weibo.setLink(buf.toString().trim());
					 buf.setLength(0);
				}
				
			}
		}else if("other".equals(localName))
		{
			// Hands the finished WeiboOther to the current Weibo; nulling the field and clearing
			// isOther route later fields back to the Weibo.
			weibo.weiboOther=weiboOther;
			weiboOther=null;
			isOther=false;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// Text outside user is dropped, so it cannot reach the buffer.
		if (in_item) {
			buf.append(ch, start, length);
		}
		
	}
	

}
