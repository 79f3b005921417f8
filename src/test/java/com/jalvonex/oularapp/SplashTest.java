/*
 * Runs the whole start of the app once against AppRun's server and checks what the launch leaves
 * behind: saved settings, the storage folders, the module update list, the device registration and
 * the favourites read from disk. Settings and the favourites file are prepared before launch
 * because the launch reads them, and run.stop sits in finally so it runs even when an assertion
 * fails.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Environment;

import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Fav;
import com.jalvonex.oularapp.javabean.Update;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void splashSavesSettingsReadsUpdatesRegistersTheDeviceAndOpensHome() throws Exception {
		AppRun run = new AppRun();
		try {
			DataAccess settings = new DataAccess(run.app);
			// Stores version 3 for module 10001, so that after launch it is the only module not
			// flagged for update.
			settings.saveString("10001Ver", "3");
			String store = Environment.getExternalStorageDirectory() + "/oularapp/oularapp10024/";
			Fav fav = new Fav();
			fav.fav_id = "n_1";
			fav.type = 4375;
			fav.title = fav.left = fav.right = fav.content = fav.url = fav.icon = "欧拉";
			fav.small_image = fav.middle_image = fav.big_image = fav.other = fav.beitai = "";
			ArrayList<Fav> favs = new ArrayList<Fav>();
			favs.add(fav);
			// Writes one favourite to fav.xml under the store folder before Home starts; it must
			// turn up in DataFav.FavList afterwards.
			new File(store + "List/").mkdirs();
			FileWriter writer = new FileWriter(store + "List/fav.xml");
			writer.write(DataFav.writeToString(favs));
			writer.close();

			Home home = run.launch();
			run.idle(java.time.Duration.ofSeconds(2));

			assertFalse(home.isFinishing());
			assertEquals("358000000000001", settings.getString("deviceId"));
			assertEquals("10024", settings.getString("appId"));
			assertEquals("1.16", settings.getString("appVer"));
			assertEquals(3, settings.getInt("app_bg_num"));
			assertTrue(settings.getString("UPDATE_URL").startsWith("http://" + run.server.host() + "/"));
			// The store path is kept in settings under STORE, which other tests read to find the
			// .images folder.
			assertEquals(store, settings.getString("STORE"));
			assertTrue(new File(store + "albumsong").isDirectory());
			assertTrue(new File(store + ".images/.nomedia").exists());
			assertTrue(new File(store + ".weibo/.nomedia").exists());

			// Of the 18 modules, isUpdate is false for 10001 only and true for every other one.
			assertEquals(18, DataSet.updateList.size());
			for (Update update : DataSet.updateList) {
				assertEquals(!update.AppModuleId.equals("10001"), update.isUpdate);
			}
			// The uid of the last device the server registered must equal the local default user's
			// uid.
			String uid = run.server.list("device").get(run.server.list("device").size() - 1).get("uid");
			assertEquals(uid, AccountSys.getInstance(run.app).getDefaultUserLocal().uid);
			assertEquals("n_1", DataFav.FavList.get(0).fav_id);
			assertEquals("欧拉", DataFav.FavList.get(0).title);
		} finally {
			run.stop();
		}
	}
}
