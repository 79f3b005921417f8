/*
 * Builds a list of AlbumCate objects from album category XML. A category start tag creates the
 * current AlbumCate and reads its havechild and havealbum flags. Short values are written straight
 * from characters(), while CDATA-marked text collects in sb and is assigned at its end tag. Album
 * elements collect in listAlbums, and a copy of that list is attached to an album-bearing category
 * when the category closes. Only categories without children end up in the list returned by
 * getParseData.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Album;
import com.jalvonex.oularapp.javabean.AlbumCate;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/*
 * 专辑分类、获取相册列表的XML文件解析
 */
public class SAXAlbumList extends DefaultHandler{
	/**
	 * isCDATA marks categoryname, albumname and desc, whose text is gathered into sb across
	 * characters() calls. Every other value is read from a single call.
	 */
	private boolean isCDATA = false;
	/**
	 * Shared by all CDATA fields and emptied at each of their end tags, so the text of one field
	 * never runs into the next.
	 */
	private StringBuffer sb = new StringBuffer();
	private String tagName;
	private AlbumCate albumCate;
	private ArrayList<Album> listAlbums = new ArrayList<Album>();
	private Album album;
	private ArrayList<AlbumCate> listAlbumCates = new ArrayList<AlbumCate>();
	private int count;
	
	public ArrayList<AlbumCate> getParseData(){
		return listAlbumCates;
	}

	@Override
	public void startDocument() throws SAXException {
	
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		
		if(tagName.equals("category")){
			isCDATA = false;
			
			albumCate = new AlbumCate();
			// new Boolean(String) is true only for "true" in any letter case. A missing attribute
			// (null) or any other text gives false.
			albumCate.haveChild = new Boolean(attributes.getValue("havechild"));
			albumCate.haveAlbum = new Boolean(attributes.getValue("havealbum"));
			
			if(albumCate.haveChild){
				albumCate.albumCate = new AlbumCate();
			}
			// Clearing at the start of each album-bearing category keeps the previous category's
			// albums out of this one.
			if(albumCate.haveAlbum){
				listAlbums.clear();
			}
		}else if(tagName.equals("album")){
			album = new Album();
			isCDATA = false;
		}else if("categoryname".equals(tagName)){
			isCDATA = true;
		}else if("albumname".equals(tagName)){
			isCDATA = true;
		}else if("desc".equals(tagName)){
			isCDATA = true;
		}
	}
	
	
	/**
	 * 得到一个albumCate，i大于0时为其设置一个子级
	 * @param i
	 * @return
	 */
	public AlbumCate getAlbumCate(int i){
		// Each pass sets the same child field again, so the result has exactly one child when i >
		// 0 and none when i <= 0.
		AlbumCate albumCate = new AlbumCate();
		for(int j=0; j<i; j++){
			albumCate.albumCate = new AlbumCate();
		}
		return albumCate;
	}
	/**
	 * 判断当前的albumCate是否有子集，如果有的话就为其设置子级并递归处理
	 * @param albumCate
	 * @return
	 */
	public AlbumCate getAlbumCate(AlbumCate albumCate){
		// The recursion goes one level deeper only while the newly made child reports haveChild.
		if(albumCate.haveChild){
			albumCate.albumCate = new AlbumCate();
			getAlbumCate(albumCate.albumCate);
		}
		return albumCate;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if(isCDATA){
			sb.append(ch, start, length);
			
		}else if(tagName.equals("categoryid")){
			albumCate.categoryId = Integer.parseInt(new String(ch, start, length));
			
		}else if(tagName.equals("appid")){
			albumCate.appId = new String(ch, start, length);
		}else if(tagName.equals("appModuleId")){
			albumCate.appModuleId = new String(ch, start, length);
		}else if(tagName.equals("albumid")){
			album.albumId = new String(ch, start, length);
		}else if(tagName.equals("imagelink")){
			album.imageLink = new String(ch, start, length);
		}else if(tagName.equals("fav")){
			album.fav = Integer.parseInt(new String(ch, start, length));
		}else if(tagName.equals("commentcount")){
			album.commentCount = Integer.parseInt(new String(ch, start, length));
		}
		
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// At each CDATA field's end, the gathered text is stored, the flag is lowered and sb is
		// emptied for the next field.
		if(localName.equals("categoryname")){
			albumCate.categoryName = sb.toString();
			isCDATA = false;
			sb.setLength(0);
			
		}else if(localName.equals("albumname")){
			album.albumName = sb.toString();
			isCDATA = false;
			sb.setLength(0);
			
		}else if(localName.equals("desc")){
			album.desc = sb.toString();
			isCDATA = false;
			sb.setLength(0);
		}else if(localName.equals("album")){
			listAlbums.add(album);
			isCDATA = false;
			sb.setLength(0);
			
		}else if(localName.equals("category")){
			isCDATA = false;
			if(albumCate.haveChild){
				albumCate.albumCate = albumCate;
			}else{
				if(albumCate.haveAlbum){
					// A shallow copy: clearing listAlbums for a later category leaves this
					// category's list intact, while the Album objects themselves are shared.
					albumCate.listAlbums = (ArrayList<Album>) listAlbums.clone();
				}
				listAlbumCates.add(albumCate);
			}
		}
		
		tagName = "";
	}

}
