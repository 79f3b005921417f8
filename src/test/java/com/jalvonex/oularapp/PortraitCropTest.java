/*
 * Tests the portrait cropper in CustomDialog. A 200 × 200 red picture with a green square in its
 * middle is shown, and the test draws the zoom view into a bitmap to find where the green appears
 * on its middle row. It sends a two-finger pinch that should double the square's width, then a
 * one-finger drag that should move it left without changing its width. Last, it deletes the
 * portrait folder and presses the shot button, expecting the saved image to be written anyway.
 * Native graphics mode is needed so that drawing the view produces real pixels.
 */
package com.jalvonex.oularapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.jalvonex.oularapp.account.AccountConfigActivity;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.CustomDialog;
import com.jalvonex.oularapp.app_10024.R;

/** The portrait cropper: a picture in a frame that two fingers zoom and one finger drags. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortraitCropTest {

	@Test
	public void pictureZoomsAndPansByTouch() throws Exception {
		AppRun run = new AppRun();
		try {
			run.launch();
			AccountConfigActivity config = Robolectric.buildActivity(AccountConfigActivity.class,
					new Intent(run.app, AccountConfigActivity.class)).setup().get();
			AccountSys account = AccountSys.getInstance(config);
			// aim is the path where the device user's portrait is saved, and the shot is read back
			// from it.
			String aim = account.getIconLocation(account.getDefaultUserLocal().uid);
			// a red picture with a green square in its middle
			Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			picture.eraseColor(Color.RED);
			// Columns and rows 75 to 124 make a 50-pixel green square centred in the 200-pixel
			// picture.
			for (int x = 75; x < 125; x++) {
				for (int y = 75; y < 125; y++) {
					picture.setPixel(x, y, Color.GREEN);
				}
			}
			CustomDialog dialog = new CustomDialog(config, picture, account.getTempIconLocation("1"), aim);
			dialog.show();
			// Lets the dialog lay out, so the view has a size before its centre is taken.
			run.idle(Duration.ofMillis(300));
			View view = dialog.findViewById(R.id.zoomView);
			float cx = view.getWidth() / 2f;
			float cy = view.getHeight() / 2f;
			int[] shown = green(view);
			// pinch out: the fingers go from 50 to 100 pixels apart
			touch(view, MotionEvent.ACTION_DOWN, cx - 25, cy);
			// The pointer index 1 is shifted into the action's index bits, so this event reports
			// the second finger going down.
			touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 25, cy, cx + 25, cy);
			touch(view, MotionEvent.ACTION_MOVE, cx - 50, cy, cx + 50, cy);
			touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 50, cy, cx + 50, cy);
			touch(view, MotionEvent.ACTION_UP, cx - 50, cy);
			int[] zoomed = green(view);
			// The fingers move from 50 to 100 pixels apart, a factor of 2. For example, a 50-pixel
			// green run should become about 100 pixels, within a tolerance of 4.
			assertEquals(2 * (shown[1] - shown[0]), zoomed[1] - zoomed[0], 4);
			// one finger drags the picture 60 pixels to the left
			touch(view, MotionEvent.ACTION_DOWN, cx + 30, cy);
			touch(view, MotionEvent.ACTION_MOVE, cx - 30, cy);
			touch(view, MotionEvent.ACTION_UP, cx - 30, cy);
			int[] panned = green(view);
			assertEquals(zoomed[1] - zoomed[0], panned[1] - panned[0], 4);
			assertTrue(panned[0] < zoomed[0] - 30);
			// the shot keeps what the frame shows, also when the portrait folder has gone meanwhile
			for (File f : new File(aim).getParentFile().listFiles()) {
				f.delete();
			}
			new File(aim).getParentFile().delete();
			dialog.findViewById(R.id.shot_btn).performClick();
			assertFalse(dialog.isShowing());
			byte[] saved = Files.readAllBytes(new File(aim).toPath());
			// The saved image is 40 pixels narrower than the view.
			assertEquals(view.getWidth() - 40, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
		} finally {
			run.stop();
		}
	}

	/** The first and last column of green on the view's middle row, as drawn now. */
	private static int[] green(View view) {
		// Draws the view as it is now into a bitmap and scans its middle row.
		Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(drawn));
		int[] run = { -1, -1 };
		for (int x = 0; x < drawn.getWidth(); x++) {
			int c = drawn.getPixel(x, drawn.getHeight() / 2);
			// Loose thresholds accept edge pixels blended by scaling while rejecting red ones.
			if (Color.green(c) > 200 && Color.red(c) < 50) {
				run[0] = run[0] < 0 ? x : run[0];
				run[1] = x;
			}
		}
		// Fails the test if no green is visible on the middle row.
		assertTrue(run[0] >= 0);
		return run;
	}

	/**
	 * xy holds an x and y for each finger in turn. Fingers get ids 0 to n - 1 in that order, so
	 * pointer index and id match across the events of one gesture.
	 */
	private static void touch(View view, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}
}
