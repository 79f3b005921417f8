/*
 * Reads an app configuration XML into the AppCustom passed in: the frame with its style, an
 * optional main module, the catalog modules and the app info. Both constructors load confDoc and
 * then run the four parse steps in a fixed order. The two module steps read frameElement, which
 * only parseFrameConfig sets, and they return at once when there is no frame. parseInfoConfig runs
 * regardless. Parse errors are printed rather than thrown to the caller.
 */
package com.jalvonex.oularapp.lib.xml;

import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppFrame;
import com.jalvonex.oularapp.lib.AppInfo;
import com.jalvonex.oularapp.lib.AppModule;
import com.jalvonex.oularapp.lib.exception.ConfigureErrorException;
import com.jalvonex.oularapp.lib.module.MainModule;
import com.jalvonex.oularapp.lib.style.AppFrameStyle;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;
import com.jalvonex.oularapp.lib.style.AppModuleStyle;
import com.jalvonex.oularapp.lib.style.AppStyle;
import com.jalvonex.oularapp.lib.style.BackgroudStyle;
import com.jalvonex.oularapp.lib.utils.AppLog;
import com.jalvonex.oularapp.lib.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfigureParser {
	/**
	 * Set only by the path constructor; it stays null when the parser is built from a stream.
	 */
	private String  configURL;
	private Document confDoc=null;
	private AppCustom app;
	private Element infoElement;
	/**
	 * First app:frame element, or null when the document has none. parseMainModuleConfig,
	 * parseModuleConfig and parserModuleStyle all read it after parseFrameConfig fills it.
	 */
	private Element frameElement;
	private Element shareElement;
	
	public ConfigureParser(AppCustom app,String configURL){
		this.app=app;
		this.configURL=configURL;
		try {
			// configURL is treated as a local file path, because buildDocumentPath opens it with
			// FileInputStream.
			confDoc=XmlUtils.buildDocumentPath(configURL);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			if(confDoc==null){
				throw new ConfigureErrorException("Configure XML file Error");
			}
		} catch (ConfigureErrorException e) {
			e.printStackTrace();
		}
		// parseFrameConfig must run first so that the two module steps see frameElement.
		parseFrameConfig();
		parseMainModuleConfig();
		parseModuleConfig();
		parseInfoConfig();
	}

	public ConfigureParser(AppCustom app,InputStream is){
		this.app=app;
		try {
			confDoc=XmlUtils.buildDocment(is);
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		try {
			if(confDoc==null){
				throw new ConfigureErrorException("Configure XML file Error");
			}
		} catch (ConfigureErrorException e) {
			e.printStackTrace();
		}
		parseFrameConfig();
		parseMainModuleConfig();
		parseModuleConfig();
		parseInfoConfig();
	}
	
	private void parseFrameConfig(){
		// item(0) returns null when no app:frame exists, which skips the whole block and leaves
		// the app's frame unset.
		frameElement=(Element) confDoc.getElementsByTagName("app:frame").item(0);
		if(frameElement!=null){
			AppFrame frame=new AppFrame();
			frame.setId(frameElement.getAttribute("id"));
			frame.setName(frameElement.getAttribute("name"));
			
			String styleNameStr=frameElement.getAttribute("class");
			// A class other than tab or grid leaves the style name untouched by this method.
			if("tab".equals(styleNameStr)){
				frame.setStyleName(AppFrameStyle.TAB);
			}else if("grid".equals(styleNameStr)){
				frame.setStyleName(AppFrameStyle.GRID);
			}
			AppStyle style=new AppStyle();
			// The navigation bar color is the trimmed text of the first nav_bar_color descendant
			// anywhere under the frame.
			Node frameNaviBgNode=frameElement.getElementsByTagName("nav_bar_color").item(0);
			BackgroudStyle naviBg=new BackgroudStyle();
			naviBg.setColor(XmlUtils.getTrimNodeValue(frameNaviBgNode));
			style.setNavibarBgStyle(naviBg);
			
			Element frameContentBgElement=(Element)frameElement.getElementsByTagName("app:content_bg").item(0);
			BackgroudStyle contentBg=new BackgroudStyle();
			// The content background takes its color from the first color element inside
			// app:content_bg. Its image path and style attribute come from the first image element
			// there.
			contentBg.setColor(XmlUtils.getTrimNodeValue(frameContentBgElement.getElementsByTagName("color").item(0)));
			Element contentImageBgElement=(Element)frameContentBgElement.getElementsByTagName("image").item(0);
			contentBg.setImage(XmlUtils.getTrimNodeValue(contentImageBgElement));
			contentBg.setImagePattern(contentImageBgElement.getAttribute("style"));
			style.setContentBgStyle(contentBg);
			frame.setStyle(style);
			
			app.setFrame(frame);
			AppLog.log("AppFrame:\t"+frame.toString());
			AppLog.log("AppStyle: "+style);
		}
	}

	private void parseMainModuleConfig(){
		if(frameElement==null) return;
		// The maincatalog wrapper is found first. The app:maincatalog element inside it holds the
		// module fields, while entry_image is read from the wrapper itself.
		NodeList nodelist = frameElement.getElementsByTagName("maincatalog");
		if(nodelist.getLength()<1){
			AppLog.log("NO MAIN MODULE");
		}else{
			Element mainModuleElement=(Element) nodelist.item(0);
			Element moduleElement=(Element)mainModuleElement.getElementsByTagName("app:maincatalog").item(0);
			AppModule mod= parseSingleModue(moduleElement);
			
			// Fields are copied one by one from the generic AppModule into a MainModule. sub_name
			// and sub_type are not carried over.
			MainModule mainMod=new MainModule();
			mainMod.setModuleName(mod.getModuleName());
			mainMod.setId(mod.getId());
			mainMod.setIcon(mod.getIcon());
			mainMod.setName(mod.getName());
			mainMod.setStyle(mod.getStyle());
			mainMod.setEntryImage(XmlUtils.getOnlyChildValue(mainModuleElement, "entry_image"));
			app.setMainModule(mainMod);
			AppLog.log("MainModule:\t"+mainMod.toString());
		}
	
	}
	
	private void parseModuleConfig(){
		if(frameElement==null) return;
		// getElementsByTagName matches the whole qualified name, so app:maincatalog elements are
		// not picked up here. Each app:catalog under the frame, at any depth and in document
		// order, is appended to the app's module list.
		NodeList moduleNodeList=frameElement.getElementsByTagName("app:catalog");
		int num=moduleNodeList.getLength();
		for(int i=0;i<num;i++){
			AppModule module=parseSingleModue((Element)moduleNodeList.item(i));
			app.getModules().add(module);
			AppLog.log("AppModule: "+module);
		}
	}
	
	private AppModule parseSingleModue(Element moduleElement){
		// The class attribute becomes the module name. getAttribute returns an empty string, not
		// null, when it is missing.
		String moduleName=moduleElement.getAttribute("class");
		AppModule module=new AppModule();
		module.setModuleName(moduleName);
		module.setId(moduleElement.getAttribute("id"));
		module.setName(XmlUtils.getOnlyChildValue(moduleElement, "name"));
		module.setIcon(XmlUtils.getOnlyChildValue(moduleElement, "icon"));
		try{
			module.setSub_name(XmlUtils.getOnlyChildValue(moduleElement, "sub_name"));
		}catch(Exception ex){
		}
		try{
			module.setSub_type(XmlUtils.getOnlyChildValue(moduleElement, "sub_type"));
		}catch(Exception ex){
		}
		
		module.setStyle(parserModuleStyle(moduleElement));
		return module;
	}
	
	private AppModuleStyle parserModuleStyle(Element moduleStyleParentElement){
		AppModuleStyle moduleStyle=new AppModuleStyle();
		Element styleElement= (Element) moduleStyleParentElement.getElementsByTagName("style").item(0);
		// The navigation and content backgrounds come from the frame's first app:navi_bar_bg and
		// app:content_bg, not from the module element, so every module gets the same backgrounds.
		// Only the cell colors below come from the module's own style element.
		Element moduleNaviBgElement=(Element) frameElement.getElementsByTagName("app:navi_bar_bg").item(0);
		BackgroudStyle naviBg=new BackgroudStyle();
		naviBg.setColor(XmlUtils.getOnlyChildValue(moduleNaviBgElement, "color"));
		moduleStyle.setNavibarBgStyle(naviBg);
		
		Element moduleContentBgElement=(Element)frameElement.getElementsByTagName("app:content_bg").item(0);
		BackgroudStyle contentBg=new BackgroudStyle();
		contentBg.setColor(XmlUtils.getOnlyChildValue(moduleContentBgElement,"color"));
		Element contentImageBgElement=(Element)moduleContentBgElement.getElementsByTagName("image").item(0);
		contentBg.setImage(XmlUtils.getTrimNodeValue(contentImageBgElement));
		contentBg.setImagePattern(contentImageBgElement.getAttribute("style"));
		moduleStyle.setContentBgStyle(contentBg);
		
		AppModuleCellStyle cellStyle=new AppModuleCellStyle();
		// Each cell color is the first matching descendant of the module's first style element, or
		// null when that tag is absent. Tag names are case-sensitive, so cell_Background_color
		// must keep its capital B.
		cellStyle.setTitleColor(XmlUtils.getOnlyChildValue(styleElement, "cell_title_color"));
		cellStyle.setContentColor(XmlUtils.getOnlyChildValue(styleElement, "cell_content_color"));
		cellStyle.setTimeColor(XmlUtils.getOnlyChildValue(styleElement, "cell_time_color"));
		cellStyle.setBackgroundColor(XmlUtils.getOnlyChildValue(styleElement, "cell_Background_color"));
		cellStyle.setBackgroundColor2(XmlUtils.getOnlyChildValue(styleElement, "cell_Background_color2"));
		cellStyle.setUserNameColor(XmlUtils.getOnlyChildValue(styleElement, "cell_user_name_color"));
		cellStyle.setUserContentColor(XmlUtils.getOnlyChildValue(styleElement, "cell_user_content_color"));
		cellStyle.setOtherContentColor(XmlUtils.getOnlyChildValue(styleElement, "cell_other_content_color"));
		moduleStyle.setCellStyle(cellStyle);
		return moduleStyle;
	}

	
	
	
	private void parseInfoConfig(){
		infoElement=(Element)confDoc.getElementsByTagName("app:info").item(0);
		AppInfo info=new AppInfo();
		// Reads appid, appname and appversion as trimmed text from the first app:info element
		// anywhere in the document, independent of frameElement.
		info.setAppId(XmlUtils.getTrimNodeValue(infoElement.getElementsByTagName("appid").item(0)));
		info.setAppName(XmlUtils.getTrimNodeValue(infoElement.getElementsByTagName("appname").item(0)));
		info.setAppVersion(XmlUtils.getTrimNodeValue(infoElement.getElementsByTagName("appversion").item(0)));
		// bg_nums must be integer text such as 3. Otherwise Integer.parseInt throws
		// NumberFormatException, which leaves the constructor uncaught.
		info.setBgNum(Integer.parseInt(XmlUtils.getTrimNodeValue(infoElement.getElementsByTagName("bg_nums").item(0))));
		app.setInfo(info);
	}
}
