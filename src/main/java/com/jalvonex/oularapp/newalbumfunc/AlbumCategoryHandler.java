/*
 * Parses an album-category XML response with SAX into a flat list of Category and Album entries.
 * Each category or album start tag creates an entry, pushes it on a stack and raises the depth
 * counter. Leaf tags such as name, albumid or piccount fill fields on the current entry when they
 * close. Each closing category or album tag pops its entry and appends it to itemArray, so nested
 * entries land before their parent. The body page attribute and err_code/err_msg go into bean, and
 * endDocument hands the list to bean.items.
 */
package com.jalvonex.oularapp.newalbumfunc;

import com.jalvonex.oularapp.javabean.Album;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AlbumCategoryHandler extends DefaultHandler {

	/**
	 * Text seen since the most recent start tag; it is reset on every start tag, so at an end tag
	 * it holds only that leaf element's text.
	 */
	StringBuilder builder;
	/**
	 * Entry that closing leaf tags write into: the newest created entry after a start tag, the
	 * just-popped entry after an end tag.
	 */
	BasicAlbumElement curItem;
	/**
	 * Open category/album entries, innermost on top.
	 */
	Stack<BasicAlbumElement> itemStack=new Stack<BasicAlbumElement>();
	ArrayList<BasicAlbumElement> itemArray=new ArrayList<BasicAlbumElement>();
	String curTag;

	int preDeep;
	/**
	 * Number of currently open category/album elements; an album inside a top-level category gets
	 * mDeep 2.
	 */
	int curDeep=0;
	/**
	 * Result holder: body page attribute, error code and message, and the parsed entries.
	 */
	public class CategoryBean {
		String bodyPage;
		String errCode;
		String errMsg;
		public ArrayList<BasicAlbumElement> items=new ArrayList<BasicAlbumElement>();
	}
	
	public CategoryBean bean=new CategoryBean();
	
	/**
	 * Returns the initial empty list until endDocument replaces it with itemArray.
	 */
	public ArrayList<BasicAlbumElement> getAlbms(){
		return bean.items;
	}
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may deliver one text node in several chunks, so chunks are appended rather than
		// assigned.
		builder.append(ch, start, length);
	}
	
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
	}

	@Override
	public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
		this.curTag=localName;
		builder =new StringBuilder();
		if (localName.equals("body")){
			if (attributes.getLength() > 0){
				// The page is taken only when it is the first attribute of body.
				if (attributes.getQName(0).equals("page")){
					bean.bodyPage=attributes.getValue(0);
				}
			}
		}

		if (localName.equals("category")){
			preDeep=curDeep;
			curDeep++;
			
			this.curItem=new Category();
			this.curItem.mType="category";
			curItem.mDeep=curDeep;
			
			// Flags are read only with exactly two attributes in the order haveChild, havealbum;
			// otherwise both stay null.
			if (attributes.getLength() == 2){
				if (attributes.getQName(0).equals("haveChild")){
					((Category)this.curItem).haveChild=attributes.getValue(0);
				}
				
				if (attributes.getQName(1).equals("havealbum")){
					((Category)this.curItem).havealbum=attributes.getValue(1);
				}
			}
			this.itemStack.push(this.curItem);
		}
		
		if (localName.equals("album")){
			preDeep=curDeep;
			curDeep++;
			
			this.curItem=new Album();
			this.curItem.mType="album";
			curItem.mDeep=curDeep;
			
			this.itemStack.push(this.curItem);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (localName.equals("err_code")){
			bean.errCode = new String(builder);
		}else if(localName.equals("err_msg")){
			bean.errMsg = new String(builder);
		}
		
		if (localName.equals("category")) {
			// Entries are appended in closing order, so children come before the category that
			// holds them.
			curItem=this.itemStack.pop();
			curItem.mDeep=curDeep;
			this.itemArray.add(curItem);

			preDeep=curDeep;
			curDeep--;
		}
		
		if (localName.equals("album")){
			curItem=this.itemStack.pop();
			curItem.mDeep=curDeep;
			this.itemArray.add(curItem);
			
			preDeep=curDeep;
			curDeep--;
		}
		
		// Cast assumes the current entry is a Category.
		if (localName.equals("name"))
			((Category)this.curItem).name=new String(builder);
		
		if (localName.equals("categoryid")){
			curItem.categoryId=new String(builder);
		}else if (localName.equals("appid")){
			curItem.appId=new String(builder);
		}else if (localName.equals("appModuleId")){
			curItem.appModuleId=new String(builder);
		}
		
		if (localName.equals("albumid")){
			((Album)this.curItem).albumId=new String(builder);
		}else if (localName.equals("albumname")){
			((Album)this.curItem).albumName=new String(builder);
		}else if (localName.equals("piccount") && builder.length() > 0){
			String picCountStr=new String(builder);
			((Album)this.curItem).picCount=Integer.parseInt(picCountStr);
		}else if (localName.equals("imagelink")){
			((Album)this.curItem).imageLink=new String(builder);
		}else if (localName.equals("desc")){
			((Album)this.curItem).desc=new String(builder);
		}else if (localName.equals("fav") && builder.length() > 0){
			String favStr=new String(builder);
			((Album)this.curItem).fav=Integer.parseInt(favStr);
		}else if (localName.equals("commentcount") && builder.length() > 0){
			String commentCountStr=new String(builder);
			((Album)this.curItem).commentCount=Integer.parseInt(commentCountStr);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		bean.items=itemArray;
	}
}
