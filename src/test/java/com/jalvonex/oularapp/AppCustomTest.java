/*
 * Checks how AppCustom reads its configuration. The application built from the bundled config
 * lists eighteen modules in a fixed order, each mapped at the same index to an activity named
 * after the module with a capital first letter and an Activity suffix. A config holding only info
 * and no frame must yield no modules while its app info is still read.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;

/**
 * Uses the application object that Robolectric creates for each test, so the first test sees the
 * config loaded at startup.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCustomTest {

	@Test
	public void modulesOfCustomXmlMapToTheirActivities() {
		AppCustom app = (AppCustom) RuntimeEnvironment.getApplication();
		String[] classes = { "news", "information", "music", "video", "album", "book", "movie",
				"filmreview", "introduction", "mainteam", "link", "travel", "fanswall", "sns",
				"account", "collector", "setting", "about" };
		ArrayList<AppModule> modules = app.getModules();
		assertEquals(classes.length, modules.size());
		for (int i = 0; i < classes.length; i++) {
			assertEquals(classes[i], modules.get(i).getModuleName());
			String activity = "com.jalvonex.oularapp."
					+ classes[i].substring(0, 1).toUpperCase() + classes[i].substring(1) + "Activity";
			assertEquals(activity, app.getModulesMap().get(i).getName());
		}
	}

	@Test
	public void aConfigWithoutFrameGivesNoModulesAndKeepsItsInfo() throws Exception {
		AppCustom app = (AppCustom) RuntimeEnvironment.getApplication();
		File config = File.createTempFile("custom", ".xml");
		Files.write(config.toPath(), ("<app:config xmlns:app=\"urn:oularapp\"><app:info><appid>10025</appid><appname>欧拉</appname>"
				+ "<appversion>1.0</appversion><bg_nums>1</bg_nums></app:info></app:config>").getBytes("UTF-8"));
		// initXml reloads the application from this file, and afterwards the module list is empty.
		app.initXml(config.getPath());
		assertTrue(app.getModules().isEmpty());
		assertEquals("10025", app.getInfo().getAppId());
	}
}
