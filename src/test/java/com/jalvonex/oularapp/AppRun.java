/*
 * Builds a fresh run of the app for each test. The constructor resets the app's static state,
 * points the saved IP setting at a replacement server that it starts, and gives the shadowed
 * telephony service a fixed device id. Tests then call link to register accounts, launch to reach
 * Home through the logo screen, and next or start to move between screens, with idle letting
 * background work finish. stop must be called at the end, because the server starts as soon as the
 * object is made.
 */
package com.jalvonex.oularapp;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import replacement.AppServer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalvonex.oularapp.account.AccountDBHelper;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.javabean.Fav;

/**
 * Runs the app as the phone would: the replacement server on this machine, the IP setting
 * pointing at it, the launcher activity that the manifest names, then the screens it starts.
 */
public class AppRun {
	/**
	 * The device id that the telephony shadow reports; link registers accounts under the same
	 * value, so the server and the app agree on the device.
	 */
	private static final String DEVICE_ID = "358000000000001";
	/**
	 * Started when the field is initialised, before the constructor body runs, so server.host() is
	 * ready for the IP setting below; each AppRun owns its own server.
	 */
	public final AppServer server = AppServer.start();
	public final Application app = RuntimeEnvironment.getApplication();

	public AppRun() {
		// Robolectric keeps the app's statics from one test to the next, as a phone keeps them
		// while the process lives: start each run as a new process would.
		MTApplication.clearData();
		DataFav.FavList = new ArrayList<Fav>();
		DataSet.updateList = null;
		Data.clearAll();
		forget(AccountSys.class);
		forget(AccountDBHelper.class);
		// Saved after the statics are cleared, so on launch the app sends its requests to this
		// run's server.
		new DataAccess(app).saveString("IP", server.host());
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
	}

	/** Makes user uid one of this device's accounts on the server, before the app starts. */
	public void link(String uid, boolean isDefault) {
		// Must run before launch, since the app reads the device's accounts while starting;
		// isDefault goes to the server as "true" or "false".
		Map<String, String> link = new HashMap<String, String>();
		link.put("deviceid", DEVICE_ID);
		link.put("uid", uid);
		link.put("isdefault", String.valueOf(isDefault));
		server.add("device", link);
	}

	/** Starts the launcher activity, plays the logo animation to its end and returns Home. */
	public Home launch() {
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity logo = start(launcher);
		// The three seconds are wall time, and each slice of it also advances the looper, so the
		// logo can finish and start Home; if another screen was started last, the cast below
		// fails.
		idle(Duration.ofSeconds(3));
		return (Home) next(logo);
	}

	/** Starts the activity that an intent names. */
	public Activity start(Intent intent) {
		try {
			// The intent must name a component, or getComponent gives null and this line fails.
			// setup() takes the activity through create, start and resume before it is returned.
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** Starts the activity that the given one started last. */
	public Activity next(Activity from) {
		// The shadow hands out each started intent once, so a second next for the same start finds
		// nothing.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** Lets the main looper and the app's worker threads run for a while. */
	public void idle(Duration time) {
		// The do-while runs at least once, even for a zero duration. Each pass moves the main
		// looper's clock on by 100 ms and then sleeps 20 ms of real time, so the app's own threads
		// can post their results; an interrupt ends the wait early.
		long end = System.currentTimeMillis() + time.toMillis();
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Sets the class's static field named instance to null through reflection; a class without
	 * that field makes the constructor throw a RuntimeException.
	 */
	private static void forget(Class<?> singleton) {
		try {
			Field instance = singleton.getDeclaredField("instance");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop();
	}

	/** Reads a page as the sign-in services' stand-in (a browser) would. */
	public static String read(String address) throws Exception {
		// Reads until read reports no more bytes, then decodes the whole body as UTF-8.
		InputStream in = new URL(address).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
