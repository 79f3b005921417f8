/*
 * Application subclass that, on start, reads custom.xml from assets through ConfigureParser and
 * then maps each entry of the module list to an Activity class found by name. registerModules
 * reads the modules field only after the parser has run, so whatever list is there at that moment
 * is what gets mapped. lauchModule turns a list position into that class and starts it in a new
 * task, passing a Bundle. initXml repeats parsing and mapping from another path. The modules list
 * and modulesMap must always be rebuilt together, because the map is keyed by list position.
 */
package com.jalvonex.oularapp.lib;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.jalvonex.oularapp.lib.exception.ModuleNotImplementException;
import com.jalvonex.oularapp.lib.module.MainModule;
import com.jalvonex.oularapp.lib.utils.AppLog;
import com.jalvonex.oularapp.lib.xml.ConfigureParser;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AppCustom extends Application implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Set in onCreate from the application's debuggable flag; static so any code can read it
	 * without holding this instance.
	 */
	public static boolean debug;

	/**
	 * Scratch value reused across the registerModules loop; after the loop it holds the last class
	 * name tried.
	 */
	private String modClsName;

	private MainModule mainModule;

	private AppFrame frame;
	private AppShare share;
	private AppInfo info;
	private ArrayList<AppModule> modules;
	/**
	 * 所有的模块都要在这里注册
	 */
	private HashMap<Integer, Class> modulesMap;

	@Override
	public void onCreate() {
		super.onCreate();
		debug = getDebuggableSetting();
		AppLog.log("debug enable? " + debug);

		modules = new ArrayList<AppModule>();
		try {
			// If custom.xml cannot be opened the exception is only printed, and registerModules
			// then maps whatever list is present, which may be the empty one created just above.
			new ConfigureParser(this, getAssets().open("custom.xml"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		modulesMap = registerModules(modules);
	}

	/**
	 * 从指定路径解析XML配置并重新注册模块
	 * */
	public void initXml(String path) {
		modules = new ArrayList<AppModule>();
		new ConfigureParser(this, path);
		modulesMap = registerModules(modules);
	}

	/**
	 * True when FLAG_DEBUGGABLE is set in the application info, as it is for debuggable builds.
	 */
	private boolean getDebuggableSetting() {
		return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Uppercases only the first character, so news becomes News; an empty string makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	private String upperCaseFirstLetter(String origin) {
		String upper = origin.substring(0, 1).toUpperCase()
				+ origin.substring(1);
		return upper;
	}

	/**
	 * Keys are list positions 0 to size minus 1, not ids read from the XML. A class that fails to
	 * load is logged and stored as null, so lauchModule can tell it apart from a loaded one.
	 */
	private HashMap<Integer, Class> registerModules(ArrayList<AppModule> mods) {
		HashMap<Integer, Class> modMap = new HashMap<Integer, Class>();
		for (int i = 0; i < mods.size(); i++) {
			Class modCls = null;
			// For example, the module name news maps to com.jalvonex.oularapp.NewsActivity.
			modClsName = "com.jalvonex.oularapp."
					+ upperCaseFirstLetter(mods.get(i).getModuleName())
					+ "Activity";
			try {
				modCls = Class.forName(modClsName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			AppLog.log("registerModules() "
					+ "\n\tmodName=" + mods.get(i).getModuleName()
					+ "\n\tclsName=" + modClsName + "\n\tloaded? "
					+ (modCls != null));

			modMap.put(i, modCls);
		}
		return modMap;
	}

	/**
	 * modId is used as a position in modules, so a value outside 0 to size minus 1 throws
	 * IndexOutOfBoundsException from get.
	 */
	public void lauchModule(int modId) throws ModuleNotImplementException {
		Bundle data = new Bundle();
		data.putInt("mod_id", modId);
		lauchModule(modules.get(modId), data);
	}

	public void lauchModule(AppModule module, Bundle data)
			throws ModuleNotImplementException {
		// indexOf compares with equals; a module not in the list gives -1, which has no key and so
		// yields null, the same as a class that failed to load. Both cases end in
		// ModuleNotImplementException.
		Class moduleImpl = modulesMap.get(modules.indexOf(module));
		if (moduleImpl == null) {
			throw new ModuleNotImplementException(
					"this module has not been implemented");
		}
		Intent moduleIntent = new Intent(getApplicationContext(), moduleImpl);
		// Needed because startActivity is called from an application context rather than an
		// Activity, which Android rejects without this flag.
		moduleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (data != null) {
			moduleIntent.putExtras(data);
		}
		startActivity(moduleIntent);
	}

	public void setFrame(AppFrame frame) {
		this.frame = frame;
	}

	public AppFrame getFrame() {
		return frame;
	}

	/**
	 * Replacing the list without also replacing modulesMap leaves positions pointing at classes
	 * from the old list.
	 */
	public void setModules(ArrayList<AppModule> modules) {
		this.modules = modules;
	}

	public ArrayList<AppModule> getModules() {
		return modules;
	}

	public void setShare(AppShare share) {
		this.share = share;
	}

	public AppShare getShare() {
		return share;
	}

	public MainModule getMainModule() {
		return mainModule;
	}

	public void setMainModule(MainModule mainModule) {
		this.mainModule = mainModule;
	}

	public AppInfo getInfo() {
		return info;
	}

	public void setInfo(AppInfo info) {
		this.info = info;
	}

	public HashMap<Integer, Class> getModulesMap() {
		return modulesMap;
	}

	public void setModulesMap(HashMap<Integer, Class> modulesMap) {
		this.modulesMap = modulesMap;
	}
}
