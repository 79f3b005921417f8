/*
 * Full-screen photo viewer that pages through one of three photo lists passed in the launching
 * intent's extras, with the "photo_from" int choosing the list and its adapter. Each gallery
 * selection is posted to the handler, which stores the new index and fav_id and calls the matching
 * init method to refresh the counter, share fields and cached-image path. The same handler, and
 * also the options menu, toggle the title and bottom bars with fullscreen. The Save button copies
 * the cached image for the current share URL into the image store directory.
 */
package com.jalvonex.oularapp;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.GalleryFansPhotoAdapter;
import com.jalvonex.oularapp.adapter.GalleryPhotoAdapter;
import com.jalvonex.oularapp.adapter.GalleryTravelPhotoAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataCache;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.javabean.TravelPhoto;
import com.jalvonex.oularapp.views.CusGallery;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryPhoto extends DescBaseActivity implements OnClickListener {
	/**
	 * Index into whichever list photo_from selects; onCreate seeds it from the base class id and
	 * the handler updates it, so it must stay within that list's bounds.
	 */
	public int i_position = 0;
	private Button gallery_photo_btn_back;
	private TextView tv_desc;
	private TextView gallery_photo_text_title;
	private Button gallery_photo_btn_right;
	private Button gallery_photo_btn_desc_collect;
	private Button gallery_photo_btn_desc_share;
	private RelativeLayout gallery_photo_descbase_title_bar;
	private FrameLayout gallery_photo_frame_Bottom;
	private LinearLayout gallery_photo_ll_bottom;

	/**
	 * Set once in onCreate; only the list for this type is filled, the other two stay empty.
	 */
	public int photo_from;
	public CusGallery gallery;
	private ArrayList<PhotoAlbum> photos = new ArrayList<PhotoAlbum>();
	private ArrayList<TravelPhoto> travels = new ArrayList<TravelPhoto>();
	private ArrayList<FansWallPhoto> fanswalls = new ArrayList<FansWallPhoto>();

	private boolean isShow = true;// 标记标题栏和底栏是否显示

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The screen size is kept in shared DataSet statics and recomputed in
		// onConfigurationChanged.
		DataSet.screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		DataSet.screenHeight = getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		setContentView(R.layout.galleryphoto);
		loadViews();
		initViews();
		// initViews already hid the bars, so the flag is set to match; left true, the first toggle
		// would hide bars that are already hidden and show no change.
		isShow = false;

		// 更改handle
		DataCache.handle_photo_position = handle;

		// 获取传递过来的参数
		i_position = id;
		Bundle bundle = this.getIntent().getExtras();
		// getInt yields 0 when the key is absent; if the value matches no case below, no adapter
		// is set.
		photo_from = bundle.getInt("photo_from");

		switch (photo_from) {
		case DataSet.TYPE_ABLUM:
			// 从上个页面取得图片集合
			photos = (ArrayList<PhotoAlbum>) bundle.getSerializable("photos");
			for(PhotoAlbum photo : photos){
				
			}
			// 设置gallery的adapter
			GalleryPhotoAdapter galleryAdapter = new GalleryPhotoAdapter(this,
					photos, gallery);
			gallery.setAdapter(galleryAdapter);
			// Fills the title and share fields for the starting index right away, before any
			// selection callback arrives.
			init();
			break;
		case DataSet.TYPE_TRAVEL:
			travels = (ArrayList<TravelPhoto>) bundle.getSerializable("travels");
			GalleryTravelPhotoAdapter travelAdapter = new GalleryTravelPhotoAdapter(
					this, travels, gallery);
			gallery.setAdapter(travelAdapter);
			initTravel();
			break;
		case DataSet.TYPE_FANSWALL:
			fanswalls = (ArrayList<FansWallPhoto>) bundle.getSerializable("fan_photos");
			GalleryFansPhotoAdapter fanswallAdapter = new GalleryFansPhotoAdapter(
					this, fanswalls, gallery);
			gallery.setAdapter(fanswallAdapter);
			initFanswall();
			break;
		}
		// This selection can trigger onItemSelected, which posts the same index and refreshes the
		// same fields again.
		gallery.setSelection(i_position);
		// 绑定按钮控制事件
		setButtonListeners();
		gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the position is sent, in arg1 with what 0; the handler does the update on
				// the main thread.
				handle.obtainMessage(0, position, 0).sendToTarget();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	// 绑定事件
	private void setButtonListeners() {
		gallery_photo_btn_desc_collect.setOnClickListener(this);
		gallery_photo_btn_desc_share.setOnClickListener(this);
		gallery_photo_btn_right.setOnClickListener(this);
		gallery_photo_btn_back.setOnClickListener(this);
	}

	// 初始化
	private void initViews() {
		gallery_photo_descbase_title_bar.setVisibility(View.GONE);
		gallery_photo_frame_Bottom.setVisibility(View.GONE);
		gallery_photo_btn_right.setVisibility(View.VISIBLE);
		gallery_photo_btn_right.setText("保存");
		gallery_photo_btn_right.setTextColor(Color.parseColor("#FFFFFF"));
		descbase_relative.setBackgroundColor(Color.parseColor("#000000"));
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallery.setUnselectedAlpha(1.0f);
	}

	// 加载控件
	private void loadViews() {
		// 底部本栏
		gallery_photo_frame_Bottom = (FrameLayout) findViewById(R.id.gallery_photo_rl_score);
		// 写真集页面右侧按钮
		gallery_photo_btn_right = (Button) findViewById(R.id.gallery_photo_btn_title_right_text);
		// 头部本栏隐藏的收藏按钮
		gallery_photo_btn_desc_collect = (Button) findViewById(R.id.gallery_photo_btn_desc_collect);
		// 头部本栏隐藏的分享按钮
		gallery_photo_btn_desc_share = (Button) findViewById(R.id.gallery_photo_btn_desc_share);
		// 头部本栏
		gallery_photo_descbase_title_bar = (RelativeLayout) findViewById(R.id.gallery_photo_desc_title_bar);
		gallery_photo_btn_back = (Button) findViewById(R.id.gallery_photo_btn_desc_back);
		gallery_photo_text_title = (TextView) findViewById(R.id.gallery_photo_textview_descbase_title);
		// 悬浮信息本栏
		gallery_photo_ll_bottom = (LinearLayout) findViewById(R.id.gallery_photo_ll_gallery_bottom);
		tv_desc = (TextView) findViewById(R.id.tv_gallery_photo_title);
		gallery = (CusGallery) findViewById(R.id.mygallery);

	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private Handler handle = new Handler() {
		public void handleMessage(Message msg) {
			// A what of 34 toggles the bars and fullscreen. Any other message carries a gallery
			// position in arg1, which must be a valid index into the list chosen by photo_from.
			if (msg.what == 34) {
				initFulScreen();
			} else {
				switch (photo_from) {
				case DataSet.TYPE_ABLUM:
					i_position = msg.arg1;
					// For albums the favourite key is "a_" plus imgId, e.g. imgId 57 gives "a_57";
					// the travel and fans-wall branches use imgpubdate instead.
					fav_id = "a_"
							+ photos.get(i_position).imgId;

					init();
					break;
				case DataSet.TYPE_TRAVEL:
					i_position = msg.arg1;
					fav_id = "a_"
							+ travels.get(i_position).imgpubdate;

					initTravel();
					break;
				case DataSet.TYPE_FANSWALL:
					i_position = msg.arg1;
					fav_id = "a_"
							+ fanswalls.get(i_position).imgpubdate;

					initFanswall();
					break;
				}
			}
		};
	};

	private void init() {
		title = photos.get(i_position).imgTitle;
		// The counter is 1-based: index 0 in a list of 12 reads "1/12".
		gallery_photo_text_title
				.setText(i_position + 1 + "/" + photos.size());

		tv_desc.setText(title);

		shareName = title;
		shareUrl = photos.get(i_position).imgLink;
		// The icon path is the STORE value plus ".images/" plus the last segment of the share URL,
		// e.g. ".../pics/abc.jpg" gives STORE + ".images/abc.jpg"; with no slash, lastIndexOf
		// returns -1 and the whole URL is used. The Save button copies from this same path.
		icon = dataAccess.getString("STORE") + ".images/"
				+ shareUrl.substring(shareUrl.lastIndexOf("/") + 1);
	}

	private void initTravel() {
		// Travel and fans-wall photos use the app name as title and leave tv_desc unchanged.
		title = dataAccess.getString("appName");
		gallery_photo_text_title.setText(i_position + 1 + "/"
				+ travels.size());

		shareName = title;
		shareUrl = travels.get(i_position).imglink;
		icon = dataAccess.getString("STORE") + ".images/"
				+ shareUrl.substring(shareUrl.lastIndexOf("/") + 1);
	}

	private void initFanswall() {
		title = dataAccess.getString("appName");
		gallery_photo_text_title.setText(i_position + 1 + "/"
				+ fanswalls.size());

		shareName = title;
		shareUrl = fanswalls.get(i_position).imglink;
		icon = dataAccess.getString("STORE") + ".images/"
				+ shareUrl.substring(shareUrl.lastIndexOf("/") + 1);
	}

	/**
	 * Creates newPath's folder if needed, then streams the file in 4096-byte chunks and reports
	 * the result with a toast. newPath must contain a "/", because the folder is cut at its last
	 * slash.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			// 分割路径文件夹和文件信息
			String newPathFolder = newPath
					.substring(0, newPath.lastIndexOf("/"));
			File createpath = new File(newPathFolder); // 文件夹
			if (!createpath.exists()) {
				createpath.mkdirs();
			}
			
			File oldfile = new File(oldPath); // 旧的文件地址
			// A missing source file is taken to mean the image has not been downloaded to the
			// cache yet.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newPath); // 新文件的路径
				byte[] buffer = new byte[4096]; // 缓冲
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				
				DT.showToast(this, "图片保存成功：" + newPath);
			} else {
				DT.showToast(this, "图片尚未加载完成，请稍后...");
			}
		} catch (IOException e) {
			// Any read or write failure ends in a single error toast; the copy is not retried.
			DT.showToast(this, "文件读写错误！");
			e.printStackTrace();
		}
	}

	// Menu菜单

	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 1, "全屏显示");
		return super.onCreateOptionsMenu(menu);
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		// Runs each time the menu opens, so the single item (id 1) always names the action the
		// next toggle will take.
		if (isShow) {
			menu.clear();
			menu.add(0, 1, 1, "全屏显示");
		} else {
			menu.clear();
			menu.add(0, 1, 1, "退出全屏");
		}
		return super.onPrepareOptionsMenu(menu);

	}

	public boolean onOptionsItemSelected(MenuItem item) {
		// Only one menu item exists, so any selection toggles fullscreen.
		initFulScreen();
		DT.log("screen change ?? ");
		return super.onOptionsItemSelected(item);
	}

	// 全屏控制
	private void initFulScreen() {
		// When the bars are shown, hides the bottom info bar, the title bar and the bottom frame
		// and sets FLAG_FULLSCREEN; otherwise shows all three and clears the flag.
		if (isShow) {
			isShow = false;
			gallery_photo_ll_bottom.setVisibility(View.GONE);
			gallery_photo_descbase_title_bar.setVisibility(View.GONE);
			gallery_photo_frame_Bottom.setVisibility(View.GONE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			isShow = true;
			gallery_photo_ll_bottom.setVisibility(View.VISIBLE);
			gallery_photo_descbase_title_bar.setVisibility(View.VISIBLE);
			gallery_photo_frame_Bottom.setVisibility(View.VISIBLE);
			getWindow()
					.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	// 当view发生变化时，重新加载屏幕大小
	public void onConfigurationChanged(Configuration newConfig) {
		// Recomputes the cached screen size after rotation, so code reading DataSet sees the new
		// dimensions.
		DataSet.screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		DataSet.screenHeight = getWindow().getWindowManager()
				.getDefaultDisplay().getHeight();
		super.onConfigurationChanged(newConfig);
	}

	@Override
	// 监听按钮事件
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gallery_photo_btn_desc_back:
			finish();
			break;
		case R.id.gallery_photo_btn_title_right_text:
			// Source is the cached-image path built in the init methods; destination is the
			// IMAGE_STORE value joined directly to the same file name, so that value should end
			// with a separator.
			copyFile(dataAccess.getString("STORE") + ".images/"
					+ shareUrl.substring(shareUrl.lastIndexOf("/") + 1), dataAccess.getString("IMAGE_STORE")
					+ shareUrl.substring(shareUrl.lastIndexOf("/") + 1));
			break;
		case R.id.gallery_photo_btn_desc_collect:
			// 未收藏为0
			if (from == 0) {
				// 有无网络
				if (API.checkNet(this)) {
					fav();
				} else {
					DT.openDialog(this, getResources().getString(
							R.string.no_net));
				}
			} else {
				DT.openDialog(this, getResources()
						.getString(R.string.fav_had));
			}
			break;
		case R.id.gallery_photo_btn_desc_share:
			// 分享按钮 先判断是否有网络加载对应框
			if (API.checkNet(this)) {
				isPop = true;
				// isOne stops a second popup from opening while one is shown; clicking cancel
				// dismisses it and sets isOne back to true.
				if (isOne) {
					isOne = false;
					DisplayMetrics metric = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(
							metric);
					int width = metric.widthPixels; // 屏幕宽度（像素）
					int height = metric.heightPixels; // 屏幕高度（像素）
					cancel = (Button) myView
							.findViewById(R.id.share_cancel);
					// The popup is full screen width and half its height, anchored below the
					// bottom frame.
					pw = new PopupWindow(myView, width, height / 2);
					pw.showAsDropDown(gallery_photo_frame_Bottom);
					cancel.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							pw.dismiss();
							isOne = true;
						}
					});
				}
			} else {
				DT.openDialog(this, getResources().getString(
						R.string.no_net));
			}
			break;
		}
	}
}
