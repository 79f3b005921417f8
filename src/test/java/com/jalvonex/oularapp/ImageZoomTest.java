/*
 * Exercises the zoomable picture screen and ShowBigImage under Robolectric with native graphics,
 * so a test can read back the colours a view really draws. setUp launches the app before each
 * test, and each test then builds an intent with the extras the screen reads and starts it through
 * the harness. After that it checks pixels, private fields, toasts and files. The zoom tests cover
 * a local picture, a large picture that must be scaled down, a remote picture fetched from the
 * test server, and a remote one that fails. The ShowBigImage test switches to legacy graphics.
 * pixel renders a view, and pointer and coords build the multi-touch events.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;

/** The big-picture screens: the zoomable picture and ShowBigImage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageZoomTest {
	/**
	 * The app harness: setUp launches it and tearDown stops it, so each test begins from a fresh
	 * launch.
	 */
	private AppRun run;
	private DataAccess data;

	@Before
	public void setUp() {
		run = new AppRun();
		run.launch();
		// Built on the launched app, it supplies the STORE and IMAGE_STORE directories that the
		// pictures are written into and saved into.
		data = new DataAccess(run.app);
	}

	@After
	public void tearDown() {
		run.stop();
	}

	@Test
	public void zoomShowsLocalPictureZoomedAndPannedByTouchAndSaves() throws Exception {
		// A favourite picture kept by the gallery: its left half red, its right half blue.
		String icon = data.getString("STORE") + ".images/img601.jpg";
		BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				// The left 8 columns are red and the right 8 blue, so the colour at a screen point
				// shows which half of the picture is under it.
				image.setRGB(x, y, x < 8 ? 0xFF0000 : 0x0000FF);
			}
		}
		// The file is written as PNG despite its .jpg name, and the last assertion compares raw
		// bytes, so the saved file must be an exact copy of this one.
		ImageIO.write(image, "png", new File(icon));
		Intent intent = new Intent(run.app, ImageViewZoomActivity.class);
		intent.putExtra("icon", icon);
		intent.putExtra("type", 4374);
		intent.putExtra("modId", 10005);
		intent.putExtra("from", 4384);
		ImageViewZoomActivity zoom = (ImageViewZoomActivity) run.start(intent);
		// Idling gives the screen time to load the picture before any pixel is read.
		run.idle(Duration.ofMillis(300));
		View view = zoom.findViewById(R.id.zoomView);
		// Before zooming, the point near the top is fully transparent (0), which means the fitted
		// picture leaves that band empty, while the lower point falls on the red half.
		assertEquals(0, pixel(view, 160, 20));
		assertEquals(Color.RED, pixel(view, 10, 222));

		// Two fingers spread from 20 to 100 pixels apart: five times as large, the top is filled.
		long t = SystemClock.uptimeMillis();
		// Both ids stay the same across every event of the gesture, as MotionEvent requires for
		// pointer tracking.
		MotionEvent.PointerProperties[] ids = { pointer(0), pointer(1) };
		// With a pointer count of 1, only the first coords entry counts, so the first finger goes
		// down at (150,200).
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, coords(150, 200, 0, 0), 0, 0, 1, 1, 0, 0, 0, 0));
		// The pointer index shifted into the action marks pointer 1 as the one going down, 20
		// pixels to the right of pointer 0.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids,
				coords(150, 200, 170, 200), 0, 0, 1, 1, 0, 0, 0, 0));
		// The fingers end 100 pixels apart. 100 / 20 gives a scale of 5 about their midpoint at
		// x=160.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, ids, coords(110, 200, 210, 200), 0, 0, 1, 1, 0, 0, 0, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 2, ids,
				coords(110, 200, 210, 200), 0, 0, 1, 1, 0, 0, 0, 0));
		// The final up carries a single pointer, which is why the simple obtain overload is enough
		// here.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 200, 0));
		// At five times the size, the picture now covers the band that was transparent before.
		assertEquals(Color.RED, pixel(view, 160, 20));
		assertEquals(Color.RED, pixel(view, 10, 222));

		// One finger drags the picture to the left: its blue half comes in.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 310, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200, 0));
		assertEquals(Color.BLUE, pixel(view, 10, 222));

		// The right title button saves the shown picture into IMAGE_STORE under its own file name,
		// and the toast reports the full saved path.
		zoom.findViewById(R.id.btn_image_right).performClick();
		File saved = new File(data.getString("IMAGE_STORE") + "img601.jpg");
		assertEquals("图片保存成功：" + saved, ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(new File(icon).toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void zoomSamplesALargePhotoDownToNearTheScreenSize() throws Exception {
		String icon = data.getString("STORE") + ".images/img602.jpg";
		// A 4000×3200 one-bit image keeps the file small. The screen should decode it at 1000×800,
		// a quarter in each dimension, which keeps the 5:4 shape.
		ImageIO.write(new BufferedImage(4000, 3200, BufferedImage.TYPE_BYTE_BINARY), "png", new File(icon));
		Intent intent = new Intent(run.app, ImageViewZoomActivity.class);
		intent.putExtra("icon", icon);
		intent.putExtra("type", 4374);
		ImageViewZoomActivity zoom = (ImageViewZoomActivity) run.start(intent);
		// The view's private mBitmap is read by reflection so the test sees the decoded size
		// rather than the size on screen.
		Bitmap shown = ReflectionHelpers.getField(zoom.findViewById(R.id.zoomView), "mBitmap");
		assertEquals(1000, shown.getWidth());
		assertEquals(800, shown.getHeight());
	}

	@Test
	public void zoomFetchesRemotePictureAndSaves() throws Exception {
		Intent intent = new Intent(run.app, ImageViewZoomActivity.class);
		intent.putExtra("type", 4376);
		// With type 4376, the screen downloads from url and stores the result under STORE/.images
		// with the given name, which the test reads back below.
		intent.putExtra("url", "http://" + run.server.host() + "/files/weibo7001_b.jpg");
		intent.putExtra("name", "w_7001.jpg");
		ImageViewZoomActivity zoom = (ImageViewZoomActivity) run.start(intent);
		// Two seconds of idle lets the download and decode finish and the progress view go away.
		run.idle(Duration.ofSeconds(2));
		assertTrue(run.server.requests().contains("/files/weibo7001_b.jpg"));
		assertEquals(View.GONE, zoom.findViewById(R.id.image_progress).getVisibility());
		File file = new File(data.getString("STORE") + ".images/w_7001.jpg");
		// The stored file's centre colour must equal the colour drawn at (160,222), which ties the
		// displayed picture to the downloaded file.
		assertEquals(BitmapFactory.decodeStream(new FileInputStream(file)).getPixel(8, 8), pixel(zoom.findViewById(R.id.zoomView), 160, 222));
		zoom.findViewById(R.id.btn_image_right).performClick();
		assertTrue(new File(data.getString("IMAGE_STORE") + "w_7001.jpg").exists());
	}

	@Test
	public void zoomTellsWhenRemotePictureCannotBeHad() {
		Intent intent = new Intent(run.app, ImageViewZoomActivity.class);
		intent.putExtra("type", 4376);
		// This url gives the screen no usable picture, so loading ends with the failure toast.
		intent.putExtra("url", "http://" + run.server.host() + "/files/gone.txt");
		intent.putExtra("name", "w_gone.jpg");
		ImageViewZoomActivity zoom = (ImageViewZoomActivity) run.start(intent);
		run.idle(Duration.ofSeconds(2));
		assertEquals("图片加载失败", ShadowToast.getTextOfLatestToast());
		// With nothing loaded, the save button only reports that loading is not finished.
		zoom.findViewById(R.id.btn_image_right).performClick();
		assertEquals("图片尚未加载完成，请稍后...", ShadowToast.getTextOfLatestToast());
	}

	/** ShowBigImage decodes with decodeFile, which native graphics can't run on this JVM (java.io is not opened to it). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.LEGACY)
	public void showBigImageShowsWeiboPictureLocalPhotoAndVideoPage() {
		String url = "http://" + run.server.host() + "/files/weibo7001_b.jpg";
		// From 4376 with a url, the picture is shown in the WebView and the favourite-photo
		// ImageView stays hidden.
		ShowBigImage big = (ShowBigImage) run.start(new Intent(run.app, ShowBigImage.class).putExtra("from", 4376).putExtra("url", url));
		assertEquals(url, shadowOf((WebView) big.findViewById(R.id.webview_show_bigimage)).getLastLoadedUrl());
		assertEquals(View.GONE, big.findViewById(R.id.imageview_show_fav_photo).getVisibility());

		// fetch first puts the server's 16-pixel-wide p1.png into STORE/photoalbum, and that width
		// is what the ImageView must then show.
		fetch("p1.png", new File(data.getString("STORE") + "photoalbum/p1.png"));
		big = (ShowBigImage) run.start(new Intent(run.app, ShowBigImage.class).putExtra("from", 4384).putExtra("id", 0));
		assertEquals(View.GONE, big.findViewById(R.id.webview_show_bigimage).getVisibility());
		assertEquals(16, ((BitmapDrawable) ((ImageView) big.findViewById(R.id.imageview_show_fav_photo)).getDrawable()).getBitmap().getWidth());

		String page = "http://" + run.server.host() + "/news?id=1";
		// From 277, the url is treated as a page, loaded in the WebView with JavaScript enabled.
		big = (ShowBigImage) run.start(new Intent(run.app, ShowBigImage.class).putExtra("from", 277).putExtra("url", page));
		WebView web = (WebView) big.findViewById(R.id.webview_show_bigimage);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	/** The colour that the view draws at a point. */
	private static int pixel(View view, int x, int y) {
		// Each call draws the whole view into a new, fully transparent ARGB bitmap, so the result
		// follows the view's current zoom and pan, and any point where nothing is drawn reads 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap.getPixel(x, y);
	}

	private void fetch(String name, File to) {
		try {
			// Missing parent directories are created, any earlier file is replaced, and every
			// failure is rethrown unchecked so callers need no throws clause.
			to.getParentFile().mkdirs();
			InputStream in = new URL("http://" + run.server.host() + "/files/" + name).openStream();
			Files.copy(in, to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			in.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static MotionEvent.PointerProperties pointer(int id) {
		// Tool type finger makes these events look like touches rather than a mouse or stylus.
		MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
		p.id = id;
		p.toolType = MotionEvent.TOOL_TYPE_FINGER;
		return p;
	}

	/**
	 * Both pointers get pressure and size 1. Events that declare only one pointer read just the
	 * first entry.
	 */
	private static MotionEvent.PointerCoords[] coords(float x0, float y0, float x1, float y1) {
		MotionEvent.PointerCoords a = new MotionEvent.PointerCoords();
		a.x = x0;
		a.y = y0;
		a.pressure = 1;
		a.size = 1;
		MotionEvent.PointerCoords b = new MotionEvent.PointerCoords();
		b.x = x1;
		b.y = y1;
		b.pressure = 1;
		b.size = 1;
		return new MotionEvent.PointerCoords[] { a, b };
	}
}
