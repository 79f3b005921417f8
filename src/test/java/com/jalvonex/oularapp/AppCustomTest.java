package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;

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
}
