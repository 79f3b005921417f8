/*
 * Shows a full-screen, untitled screen whose layout the subclass supplies, then at once opens the
 * system content picker for any image type. When the picker returns OK, the chosen image is
 * decoded into mBitmap with mMaxWidthLength as the width limit, and doAfterSelectImg hands it to
 * the subclass. A failed decode closes the screen. mBitmap is recycled on destroy.
 */
package com.jalvonex.common.image;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * desc : find the image and deal with it
 */
public abstract class NiiFindImageActivity extends Activity {

	public static final String KEY_FILE_BITS = "bits";
	public static final String KEY_FILE_OVERWRITE = "overwrite";
	public static final String KEY_FILE_NAME = "name";
	public static final String KEY_FILE_TYPE = "type";
	public static final String KEY_FILE_URL = "url";
	public static final String MIME_TYPE_IMAGE_JPEG = "image/*";
	public static final int ACTIVITY_GET_IMAGE = 2;

	protected int mMaxWidthLength;
	protected Bitmap mBitmap;

	protected abstract void setLayoutInf();

	protected abstract void doAfterSelectImg();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content is set, so this comes ahead of
		// setLayoutInf.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setLayoutInf();

		Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
		getImage.addCategory(Intent.CATEGORY_OPENABLE);
		getImage.setType(MIME_TYPE_IMAGE_JPEG);
		startActivityForResult(getImage, ACTIVITY_GET_IMAGE);

		// The picker result is delivered only after onCreate returns, so clearing the bitmap here
		// does not discard a picked image.
		mBitmap = null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mBitmap != null)
			mBitmap.recycle();
		System.gc();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick leaves the screen open, with mBitmap still null and the subclass hook
		// not called.
		if (resultCode == Activity.RESULT_OK) {
			ContentResolver cr = getContentResolver();

			switch (requestCode) {
			case ACTIVITY_GET_IMAGE:
				try {
					Uri originalUri = data.getData();

					// mMaxWidthLength is read at result time and stays 0 unless the subclass has
					// set it by then.
					mBitmap = BitmapUtil.decodeBitmap2(cr, Uri.parse(originalUri.toString()), mMaxWidthLength);

					doAfterSelectImg();
				} catch (Exception e) {

					// Any failure here, including a missing result Intent or URI, ends the screen
					// without calling the hook.
					finish();
				}
				break;
			default:
				break;
			}
		}
	}

	private ImageView getThemedImageView() {
		final ImageView iv = new ImageView(this);
		iv.setBackgroundResource(android.R.drawable.gallery_thumb);

		return iv;
	}
}
