/*
 * Shows one image with pinch-and-pan zoom and lets the user copy it to a save folder. onCreate
 * branches on the intent's type. An album entry names a local file that is decoded at once. A
 * weibo entry is given a cache path under STORE and is fetched by LoadImageTask, which downloads
 * the URL only when that file is missing or empty. Both branches end in showImage, which connects
 * a new zoom state to the view and the touch listener. imagePath is shared by all of these, and it
 * is also the file saveImage copies.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.common.image.BitmapUtil;
import com.jalvonex.oularapp.account.imagShot.ImageZoomState;
import com.jalvonex.oularapp.account.imagShot.ImageZoomView;
import com.jalvonex.oularapp.account.imagShot.SimpleImageZoomListener;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 可缩放的大图。type 4374: icon是本地图片路径; type 4376: 先把url下载到STORE/.images/name再显示。
 * 右上角按钮把图片保存到IMAGE_STORE。
 */
public class ImageViewZoomActivity extends Activity implements View.OnClickListener {

	private ImageZoomView zoomView;
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private ProgressBar progressBar;
	private Button btn_back;
	private Button btn_save;
	/**
	 * Supplies the STORE and IMAGE_STORE folder strings that the cache and save paths are built
	 * from.
	 */
	private DataAccess dataAccess;
	// 正在显示的图片文件
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		setContentView(R.layout.image_zoom_layout);
		dataAccess = new DataAccess(this);
		zoomView = (ImageZoomView) findViewById(R.id.zoomView);
		progressBar = (ProgressBar) findViewById(R.id.image_progress);
		btn_back = (Button) findViewById(R.id.btn_image_back);
		btn_save = (Button) findViewById(R.id.btn_image_right);
		btn_back.setOnClickListener(this);
		btn_save.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// A type matching neither case leaves imagePath null, and no image is shown.
		switch (bundle.getInt("type")) {
		case DataSet.TYPE_ABLUM:
			imagePath = bundle.getString("icon");
			progressBar.setVisibility(View.GONE);
			showImage(BitmapUtil.getBitmapByPath(imagePath));
			break;
		case DataSet.TYPE_WEIBO:
			// STORE must end with a path separator, because .images/ is appended directly. The
			// cache file is named by the intent's name extra, so two images with the same name
			// share one cached file.
			imagePath = dataAccess.getString("STORE") + ".images/"
					+ bundle.getString("name");
			new LoadImageTask().execute(bundle.getString("url"));
			break;
		}
	}

	/**
	 * A null bitmap, from a failed decode or download, only shows a toast and leaves the view
	 * empty. Otherwise each call creates a new state and listener, and the view and listener share
	 * that state, so touch changes make the observing view redraw.
	 */
	private void showImage(Bitmap bmp) {
		if (bmp == null) {
			DT.showToast(this, "图片加载失败");
			return;
		}
		zoomState = new ImageZoomState(this);
		zoomState.setBitmap(bmp);
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);
		zoomView.setImage(bmp);
		zoomView.setImageZoomState(zoomState);
		zoomView.setOnTouchListener(zoomListener);
	}

	class LoadImageTask extends AsyncTask<String, Integer, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			// An existing non-empty file is reused without any network access. If the .images
			// folder does not exist, opening the output stream throws, and the result is null.
			File file = new File(imagePath);
			if (!file.exists() || file.length() == 0) {
				try {
					InputStream is = new URL(params[0]).openStream();
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					int len;
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					fos.close();
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// Deleting the partial file lets the next attempt download again instead of
					// reusing a truncated image.
					file.delete();
					return null;
				}
			}
			// Decoding goes through getBitmapByPath, so large downloads are sampled down; a file
			// that is not an image gives null.
			return BitmapUtil.getBitmapByPath(imagePath);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			showImage(result);
		}
	}

	// 把图片复制到IMAGE_STORE
	private void saveImage() {
		// The file's existence is the only readiness check before copying.
		File oldfile = new File(imagePath);
		if (!oldfile.exists()) {
			DT.showToast(this, "图片尚未加载完成，请稍后...");
			return;
		}
		File folder = new File(dataAccess.getString("IMAGE_STORE"));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// IMAGE_STORE is joined to the file name without a separator, so it must end with one.
		// Saving the same image twice overwrites the earlier copy.
		String newPath = dataAccess.getString("IMAGE_STORE") + oldfile.getName();
		try {
			InputStream inStream = new FileInputStream(oldfile);
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[4096];
			int byteread;
			while ((byteread = inStream.read(buffer)) != -1) {
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
			DT.showToast(this, "图片保存成功：" + newPath);
		} catch (IOException e) {
			DT.showToast(this, "文件读写错误！");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_image_back:
			finish();
			break;
		case R.id.btn_image_right:
			saveImage();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
