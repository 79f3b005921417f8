/*
 * Robolectric tests for the About screen, the settings actions and the QR scanner, all driven
 * through AppRun, which is stopped after each test. fromMenu clicks an options item on Home, takes
 * the next started activity and idles so that loading can finish. Expected texts come from
 * run.server lists rather than fixed strings.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.TextView;

import com.feedback.UMFeedbackService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalvonex.oularapp.api.MTApplication;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.javabean.Fav;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingTest {
	private AppRun run = new AppRun();

	@After
	public void tearDown() {
		run.stop();
	}

	private Activity fromMenu(Home home, int item) {
		shadowOf(home).clickMenuItem(item);
		Activity screen = run.next(home);
		// One second of idle time lets the new screen finish loading before the assertions.
		run.idle(Duration.ofSeconds(1));
		return screen;
	}

	@Test
	public void aboutShowsNameVersionAndTheServersCopyrightOrTheSavedOneOffline() {
		Home home = run.launch();
		Activity about = fromMenu(home, 2);
		assertEquals("欧拉粉丝", ((TextView) about.findViewById(R.id.about_appname)).getText());
		assertEquals("V1.16", ((TextView) about.findViewById(R.id.about_version)).getText());
		String copyright = run.server.list("copyright").get(0).get("content");
		WebView web = (WebView) about.findViewById(R.id.about_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(copyright));

		run.server.stop();
		about = fromMenu(home, 2);
		web = (WebView) about.findViewById(R.id.about_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(copyright));
	}

	@Test
	public void settingsRateOpensTheMarketOrSaysThereIsNone() {
		Activity settings = fromMenu(run.launch(), 0);
		// checkActivities(true) makes startActivity fail for intents that nothing resolves, so the
		// first click takes the no-market branch and shows a toast.
		shadowOf(run.app).checkActivities(true);
		settings.findViewById(R.id.setting_grade).performClick();
		assertEquals(settings.getString(R.string.setting_no_market), ShadowToast.getTextOfLatestToast());

		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + run.app.getPackageName()));
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new android.content.pm.ActivityInfo();
		store.activityInfo.packageName = "com.market";
		store.activityInfo.name = "Store";
		// Registering a resolver for this exact intent makes the second click start it; only the
		// URI is compared.
		shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(market, store);
		settings.findViewById(R.id.setting_grade).performClick();
		assertEquals(market.getData(), shadowOf(settings).getNextStartedActivity().getData());
	}

	@Test
	public void settingsFeedbackAndAbout() {
		Activity settings = fromMenu(run.launch(), 0);
		settings.findViewById(R.id.setting_advice).performClick();
		// The calls list must contain the entry recorded when feedback is opened from
		// SettingActivity.
		assertTrue(UMFeedbackService.calls.contains("openUmengFeedbackSDK SettingActivity"));
		settings.findViewById(R.id.setting_about).performClick();
		Activity about = run.next(settings);
		run.idle(Duration.ofSeconds(1));
		String copyright = run.server.list("copyright").get(0).get("content");
		assertTrue(shadowOf((WebView) about.findViewById(R.id.about_webview)).getLastLoadDataWithBaseURL().data.contains(copyright));
	}

	@Test
	public void settingsClearCacheEmptiesMemoryFavouritesAndCachedFiles() throws Exception {
		Activity settings = fromMenu(run.launch(), 0);
		// The files are made under the STORE path from DataAccess, so they sit where the clear
		// action empties.
		String store = new DataAccess(run.app).getString("STORE");
		File song = new File(store + "albumsong/7");
		File list = new File(store + "List/list_books_10024_10006.oular");
		assertTrue(song.createNewFile() && list.createNewFile());
		MTApplication.putShare("list_books_10024_10006", "books");
		// Seeds memory with a shared value and a favourite, both of which clearing must remove.
		DataFav.FavList.add(new Fav());

		settings.findViewById(R.id.setting_clear_cache).performClick();
		// Clearing runs only after the dialog's positive button; 300 ms of idle time lets it
		// complete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run.idle(Duration.ofMillis(300));
		assertFalse(song.exists());
		assertFalse(list.exists());
		assertNull(MTApplication.getShare("list_books_10024_10006"));
		assertTrue(DataFav.FavList.isEmpty());
	}

	@Test
	public void theQrScannerShowsTheTextOfACodeInAPreviewFrame() throws Exception {
		Activity settings = fromMenu(run.launch(), 0);
		settings.findViewById(R.id.setting_close_ad).performClick();
		Activity scanner = run.next(settings);
		SurfaceHolder holder = ((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder();
		// The fake holder creates no real surface, so the test calls each callback itself, which
		// opens the camera and starts preview.
		for (SurfaceHolder.Callback callback : shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, 0, 320, 480);
		}
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The code is square, sized to the frame height, and is drawn in the left part of the
		// frame.
		BitMatrix code = new QRCodeWriter().encode("http://oular.example/fan", BarcodeFormat.QR_CODE, size.height, size.height);
		// Width times height luma bytes plus half that again for chroma, the YUV 4:2:0 size; only
		// the luma part is filled, which is all the decoder reads.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Dark modules become 0 and everything else 255, so the binariser sees black on
				// white.
				frame[y * size.width + x] = (byte) (x < size.height && code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("http://oular.example/fan", ((TextView) scanner.findViewById(R.id.txtResult)).getText().toString());
	}
}
