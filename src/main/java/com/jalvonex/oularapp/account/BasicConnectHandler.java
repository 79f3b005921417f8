/*
 * Turns one XML server reply into one BasicConnectBean. startDocument creates the bean, and
 * startElement records the open tag and reads selected first attributes. characters stores text
 * into fields chosen by that tag and by which section is open: user, sinastr, qqstr or rrstr.
 * endElement closes sections, appends each finished user to the list, and clears the tag so that
 * text between elements is dropped.
 */
package com.jalvonex.oularapp.account;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BasicConnectHandler extends DefaultHandler{
	
	/**
	 * Created in startDocument, so getFeedBackBean returns null until a parse has started.
	 */
	private BasicConnectBean bean;  
    /**
     * Name of the currently open element; endElement resets it to "" so whitespace after a closing
     * tag matches no field.
     */
    private String tagName = "";  
    /**
     * Text of the open element so far, emptied at every start and end tag.
     */
    private StringBuilder text = new StringBuilder();
    /**
     * Section flags. userTag sends uid, uname and icon to the user's own fields, while an open
     * binding flag redirects those same tag names to that binding.
     */
    private Boolean userTag = false;
    private Boolean sinaTag = false;
    private Boolean qqTag = false;
    private Boolean rrTag = false;
	
	public BasicConnectBean getFeedBackBean(){  
		return bean;  
	}  


	@Override
	public void startDocument() throws SAXException {
		bean = new BasicConnectBean(); 
	}

	@Override
	public void endDocument() throws SAXException {

	}
	
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		        // Clearing text here keeps a parent's leading text out of the child element's
		        // value.
		        tagName = localName;  
		        text.setLength(0);
		        if(tagName.equals("body")){
		        	if(attributes.getLength() > 0){
		        		// Only the first attribute is checked, so page is read only when it comes
		        		// first on body; the same holds for isdefault and type below.
		        		if(attributes.getQName(0).equals("page")){
		        			bean.setPage(attributes.getValue(0));
		        		}
		        	}
		        }
		        if(tagName.equals("user")){								
		        	// Each user element gets a fresh UserInfo in bean.getUser; endElement adds it
		        	// to getUsers. After parsing, the list holds every user and getUser holds the
		        	// last one.
		        	bean.setUser(new UserInfo());
		        	userTag = true;
		        	if(attributes.getLength() > 0){						
		        		if(attributes.getQName(0).equals("isdefault")){ 
			        			bean.getUser().setIsDefault(attributes.getValue(0));
		        		}
		        	}
		        }
		        // sex, emotion and age carry their value in a type attribute, not in text, and it
		        // is written onto the current user.
		        if(tagName.equals("sex")){								
		        	if(attributes.getLength() > 0){						
		        		if(attributes.getQName(0).equals("type")){ 
			        			bean.getUser().setSexType(attributes.getValue(0));
		        		}
		        	}
		        }
		        if(tagName.equals("emotion")){								
		        	if(attributes.getLength() > 0){						
		        		if(attributes.getQName(0).equals("type")){ 
			        			bean.getUser().setEmotionType(attributes.getValue(0));
		        		}
		        	}
		        }
		        if(tagName.equals("age")){								
		        	if(attributes.getLength() > 0){						
		        		if(attributes.getQName(0).equals("type")){ 
			        			bean.getUser().setAgeType(attributes.getValue(0));
		        		}
		        	}
		        }
		        if(tagName.equals("sinastr")){								
		        	sinaTag = true;
		        }
		        if(tagName.equals("qqstr")){								
		        	qqTag = true;
		        }
		        if(tagName.equals("rrstr")){								
		        	rrTag = true;
		        }
	}

	public void endElement(String uri, String localName, String qName)
	          throws SAXException {
		         // The finished user is appended on its closing tag, so a user element that is
		         // never closed is not added to the list.
		         if(localName.equals("user")){
		        	 bean.getUsers().add(bean.getUser());
		        	 userTag = false;
		         }
		         if(localName.equals("sinastr")){
		        	 sinaTag = false;
		         }
		         if(localName.equals("qqstr")){
		        	 qqTag = false;
		         }
		         if(localName.equals("rrstr")){
		        	 rrTag = false;
		         }
		         tagName = "";
		         text.setLength(0);
	}

	public void characters(char[] ch, int start, int length)
	          throws SAXException {
		         // a parser may hand one element's text over in several pieces, so each field gets
		         // all of the text so far
		         text.append(ch, start, length);
		         // err_code and err_msg are read wherever they appear in the document, inside or
		         // outside a user.
		         if (tagName.equals("err_code")) {  
		        	 bean.setErr_code(text.toString());  
		         } else if (tagName.equals("err_msg")) {  
		        	 bean.setErr_msg(text.toString()); 
		         }
		         if(userTag){
		        	 // For example, <user><uid>5</uid><sinastr><uid>9</uid></sinastr></user> gives
		        	 // the user uid 5 and the sina uid 9. If sections were nested, sina is checked
		        	 // before qq, and qq before rr.
		        	 if(sinaTag || qqTag || rrTag){
		        	 if(sinaTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setWeiboUid(text.toString());  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setWeiboIcon(text.toString());  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setWeiboStr(text.toString());  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setWeiboName(text.toString());  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().weiboExpires = text.toString();  
					     }
			         }
		        	 else if(qqTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setQqUid(text.toString());  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setQqIcon(text.toString());  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setQqStr(text.toString());  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setQqName(text.toString());  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().qqExpires = text.toString();  
					     }
			         }
		        	 else if(rrTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setRrUid(text.toString());  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setRrIcon(text.toString());  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setRrStr(text.toString());  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setRrName(text.toString());  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().rrExpires = text.toString();  
					     }
			         }
		        	 }else{
		        	 // Outside any binding section, the user's plain fields are filled; tags not
		        	 // listed here are ignored.
		        	 if (tagName.equals("uid")) {  
				        		bean.getUser().setUid(text.toString());  
		        	 } else if (tagName.equals("lastlogin")) {  
				            bean.getUser().setLastLogin(text.toString());  
		        	 } else if (tagName.equals("sign")) {  
				            bean.getUser().setSign(text.toString());  
		        	 } else if (tagName.equals("icon")) {  
				            bean.getUser().setIcon(text.toString());  
		        	 } else if (tagName.equals("micon")) {  
				            bean.getUser().setM_icon(text.toString());  
		        	 } else if (tagName.equals("bicon")) {  
				            bean.getUser().setB_icon(text.toString());  
		        	 } else if (tagName.equals("uname")) {  
				            bean.getUser().setName(text.toString());  
		        	 } else if (tagName.equals("email")) {  
				            bean.getUser().setEmail(text.toString());  
		        	 }
		         }
		         }
	}
}
