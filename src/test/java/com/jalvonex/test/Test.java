/*
 * Android test case for XML parsing. testSAXInfor passes a category-list URL to
 * SAXMain.readCateList, and testSAXAlbum parses the classpath resource demo.xml with a
 * SAXAlbumList handler and collects its AlbumCate results. None of the tests assert anything, so
 * each passes unless an exception is thrown.
 */
package com.jalvonex.test;

import android.test.AndroidTestCase;

import com.jalvonex.oularapp.handler.SAXAlbumList;
import com.jalvonex.oularapp.javabean.AlbumCate;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class Test extends AndroidTestCase
{
	private static final String Tag = "JalvonexTest";
	/**
	 * Request URL passed to SAXMain.readCateList by testSAXInfor.
	 */
	private String testUrl = "http://news.example/index.php?c=normalapi&a=newsCategoryList&ua=91&deviceid=YOUR_DEVICE_ID&appuid=%28null%29&version=1.14&appid=YOUR_APP_ID&appModuleId=10011&categoryid=0";
	
	public void testShowTest() throws Throwable
	{
	}
	
	public void testSAXInfor() throws Throwable
	{
		SAXMain.readCateList(testUrl);
	}
	
	
	
	public void testSAXAlbum() throws ParserConfigurationException, SAXException, IOException
	{
		// If demo.xml is not on the classpath, getResourceAsStream returns null and the parse call
		// below then throws.
		InputStream  inputStream = Test.class.getClassLoader().getResourceAsStream( "demo.xml"); // 得到xml对应的输入流 
		SAXParserFactory spf = SAXParserFactory.newInstance() ; //获得一个spf工厂对象
		SAXParser sp = spf.newSAXParser(); // 获得解析器 
		SAXAlbumList handler = new SAXAlbumList(); // 查询内容Handler
		// 开始解析
		sp.parse(inputStream, handler); //开始解析   
		// 解析完毕
		ArrayList<AlbumCate> list = handler.getParseData();
		for(AlbumCate cate : list)
		{
		
		}
	}
	
	
}
