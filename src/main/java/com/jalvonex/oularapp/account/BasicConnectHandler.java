package com.jalvonex.oularapp.account;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class BasicConnectHandler extends DefaultHandler{
	
	private BasicConnectBean bean;  
    private String tagName = "";  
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
		        tagName = localName;  
		        if(tagName.equals("body")){
		        	if(attributes.getLength() > 0){
		        		if(attributes.getQName(0).equals("page")){
		        			bean.setPage(attributes.getValue(0));
		        		}
		        	}
		        }
		        if(tagName.equals("user")){								
		        	bean.setUser(new UserInfo());
		        	userTag = true;
		        	if(attributes.getLength() > 0){						
		        		if(attributes.getQName(0).equals("isdefault")){ 
			        			bean.getUser().setIsDefault(attributes.getValue(0));
		        		}
		        	}
		        }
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
	}

	public void characters(char[] ch, int start, int length)
	          throws SAXException {
		         if (tagName.equals("err_code")) {  
		        	 bean.setErr_code(new String(ch, start, length));  
		         } else if (tagName.equals("err_msg")) {  
		        	 bean.setErr_msg(new String(ch, start, length)); 
		         }
		         if(userTag){
		        	 if(sinaTag || qqTag || rrTag){
		        	 if(sinaTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setWeiboUid(new String(ch, start, length));  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setWeiboIcon(new String(ch, start, length));  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setWeiboStr(new String(ch, start, length));  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setWeiboName(new String(ch, start, length));  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().weiboExpires = new String(ch, start, length);  
					     }
			         }
		        	 else if(qqTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setQqUid(new String(ch, start, length));  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setQqIcon(new String(ch, start, length));  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setQqStr(new String(ch, start, length));  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setQqName(new String(ch, start, length));  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().qqExpires = new String(ch, start, length);  
					     }
			         }
		        	 else if(rrTag){
			        	 if (tagName.equals("uid")) {  
			        		bean.getUser().setRrUid(new String(ch, start, length));  
						} else if (tagName.equals("icon")) {  
				            bean.getUser().setRrIcon(new String(ch, start, length));  
				         }else if (tagName.equals("str")) {  
					        bean.getUser().setRrStr(new String(ch, start, length));  
					     }else if (tagName.equals("uname")) {  
					        bean.getUser().setRrName(new String(ch, start, length));  
					     }else if (tagName.equals("expires")) {  
						    bean.getUser().rrExpires = new String(ch, start, length);  
					     }
			         }
		        	 }else{
		        	 if (tagName.equals("uid")) {  
				        		bean.getUser().setUid(new String(ch, start, length));  
		        	 } else if (tagName.equals("lastlogin")) {  
				            bean.getUser().setLastLogin(new String(ch, start, length));  
		        	 } else if (tagName.equals("sign")) {  
				            bean.getUser().setSign(new String(ch, start, length));  
		        	 } else if (tagName.equals("icon")) {  
				            bean.getUser().setIcon(new String(ch, start, length));  
		        	 } else if (tagName.equals("micon")) {  
				            bean.getUser().setM_icon(new String(ch, start, length));  
		        	 } else if (tagName.equals("bicon")) {  
				            bean.getUser().setB_icon(new String(ch, start, length));  
		        	 } else if (tagName.equals("uname")) {  
				            bean.getUser().setName(new String(ch, start, length));  
		        	 } else if (tagName.equals("email")) {  
				            bean.getUser().setEmail(new String(ch, start, length));  
		        	 }
		         }
		         }
	}
}
