/*
 * Category entry with a name, the haveChild/havealbum flags kept as raw attribute strings, and two
 * position lists the constructor creates empty.
 */
package com.jalvonex.oularapp.newalbumfunc;

import java.util.ArrayList;

public class Category extends BasicAlbumElement {
	private static final long serialVersionUID = 1L;
	public String name;
	public String url;
	public String cateType;
	public String haveChild;
	public String havealbum;
	public ArrayList<Integer> mChildPosArray;
	public ArrayList<Integer> mAlbumPosArray;
	
	public Category(){
		this.mChildPosArray=new ArrayList<Integer>();
		this.mAlbumPosArray=new ArrayList<Integer>();
	}
	
	/**
	 * Prints only the base-class fields.
	 */
	@Override
	public String toString() {
		return super.toString();
	}
}
