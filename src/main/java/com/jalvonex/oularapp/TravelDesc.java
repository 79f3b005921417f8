/*
 * Shows the detail screen for one travel activity, passed in the launching intent as a serialized
 * Travel, across four tabs: description content with meeting, map and check-in rows; comments;
 * interested and joined users; and photos. onCreate parses the style colours first. It then runs
 * findViews before setListeners and initDatas, because both use the looked-up views, and initDatas
 * calls tabHost.setup() before onCreate adds the tabs. Three AsyncTask subclasses fetch the
 * comment list, fetch the user list, and post an interest or join action, which reloads the user
 * list on success. Photos from the camera or gallery pass through the shared bitMap field, are
 * saved under the STORE images directory as captureFilename, and are then uploaded under that same
 * name.
 */
package com.jalvonex.oularapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalvonex.oularapp.adapter.ListCommentAdapter;
import com.jalvonex.oularapp.adapter.TravelUserListAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.Utility;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.handler.SAXResult;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.Result;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.javabean.TravelUser;
import com.jalvonex.oularapp.javabean.TravelUserList;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TravelDesc extends DescBaseActivity {

	/**
	 * Bean read from the "bean" extra; its aid keys every request, the registration flag and the
	 * photo album.
	 */
	private Travel travel;
	private WebView webview;
	private ListView listviewTravelComment;
	private ListView listviewTravelUser;
	// 活动所有评论的集合
	ArrayList<CommentBean> listTravelComment = new ArrayList<CommentBean>();

	private TextView title;
	private TextView address;
	private TextView pubTime;
	private ImageView image;

	private TextView textview_count_interest;
	private TextView textview_count_join;
	private RelativeLayout relative_interest;
	private RelativeLayout relative_join;
	private Button btn_interest;
	private Button btn_join;
	
	private RelativeLayout look_photos;
	private RelativeLayout share_photos;
	private Button btn_addPhotos;

	private RelativeLayout show_map;
	private RelativeLayout metting;
	private RelativeLayout check_in;
	private TextView textview_meeting;

	private TextView tv_tab1;
	private TextView tv_tab2;
	private TextView tv_tab3;
	private TextView tv_tab4;
	
	/**
	 * Response body of the interest/join POST, written on the background thread of LoadPresentTask
	 * and only replaced when the status is 200.
	 */
	private String xml;
	private ProgressBar progressBar;
	private ProgressBar progressBar_travel;

	private TabHost tabHost;
	private AsyncImageLoaderPhoto asyncImageLoader;

	/**
	 * Decoded photo shared by onActivityResult, saveMyBitmap and the upload preview dialog; the
	 * gallery path recycles the previous one before replacing it.
	 */
	private Bitmap bitMap;
	private AlertDialog show_photo_dialog;
	private AlertDialog.Builder show_upload_photo_dialog;
	/**
	 * Request code for the camera; request code 0 is used for the meeting registration screen, so
	 * both codes here must stay distinct from 0 and from each other.
	 */
	private final int REQUEST_IMAGE_CAPTURE = 0x00004232;
	private final int PHOTO_PICKED_WITH_DATA = 0x00004231;
	/**
	 * Set to the current milliseconds plus ".jpg" just before the camera or picker opens;
	 * saveMyBitmap and uploadPhoto rebuild the same STORE path from it, so it must not change
	 * between picking and uploading.
	 */
	private String captureFilename = null;
	
	/**
	 * Parsed once in onCreate from the module's cell style and reused for text and the alternating
	 * row backgrounds.
	 */
	private int titleColor;
	private int contentColor;
	private int backColor1;
	private int backColor2;
	private int pubDateColor;

	/**
	 * Cleared when interest or join is tapped and set again in LoadPresentTask.onPostExecute
	 * whatever the outcome, so only one such request runs at a time.
	 */
	private boolean isclick = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.travel_desc);
		asyncImageLoader = new AsyncImageLoaderPhoto();

		// mod, dataAccess and modId are not declared here and come from DescBaseActivity.
		AppModuleCellStyle cell = mod.getStyle().getCellStyle();

		// Color.parseColor throws IllegalArgumentException on a malformed colour string, which
		// would abort onCreate.
		titleColor = Color.parseColor(cell.getTitleColor());
		contentColor = Color.parseColor(cell.getContentColor());
		pubDateColor = Color.parseColor(cell.getTimeColor());
		backColor1 = Color.parseColor(cell.getBackgroundColor());
		backColor2 = Color.parseColor(cell.getBackgroundColor2());

		Bundle bundle = getIntent().getExtras();
		// Without extras the screen closes before any view lookup; a bundle without "bean" would
		// leave travel null for the code below.
		if (null == bundle) {
			finish();
			return;
		} else {
			travel = (Travel) bundle.getSerializable("bean");
		}

		// findViews must run first, since setListeners and initDatas dereference the views it
		// assigns.
		findViews();

		setListeners();

		initDatas();

		// Each indicator is inflated separately from the same layout because a view can belong to
		// only one tab.
		RelativeLayout tab1 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_indicator, null);
		tv_tab1 = (TextView) tab1.findViewById(R.id.tab_label);
		tv_tab1.setText(getResources().getString(R.string.travel_tab1));

		RelativeLayout tab2 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_indicator, null);
		tv_tab2 = (TextView) tab2.findViewById(R.id.tab_label);
		tv_tab2.setText(getResources().getString(R.string.travel_tab2));

		RelativeLayout tab3 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_indicator, null);
		tv_tab3 = (TextView) tab3.findViewById(R.id.tab_label);
		tv_tab3.setText(getResources().getString(R.string.travel_tab3));
		
		RelativeLayout tab4 = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.travel_indicator, null);
		tv_tab4 = (TextView) tab4.findViewById(R.id.tab_label);
		tv_tab4.setText(getResources().getString(R.string.travel_tab4));

		// The tags "tab1" to "tab4" are the exact strings compared in the change listener and in
		// setTabTextColor.
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(tab1).setContent(R.id.journery_desc_tab1));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(tab2).setContent(R.id.journery_desc_tab2));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(tab3).setContent(R.id.journery_desc_tab3));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(tab4).setContent(R.id.journery_desc_tab4));

		// The listener is attached after the tabs are added, so the initially selected first tab
		// gets its colours set here explicitly.
		setTabTextColor("tab1");
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				setTabTextColor(tabId);
				if ("tab1".equals(tabId)) {
					// Returning to the first tab reloads the web content and repeats the
					// registerable layout that initDatas applies.
					loadContent(travel.contents);
					// "0" hides the meeting row and alternates colours over the two rows left; "1"
					// shows it and alternates over all three; any other value leaves the rows
					// unchanged.
					if ("0".equals(travel.registerable)) {
						metting.setVisibility(View.GONE);
						show_map.setBackgroundColor(backColor1);
						check_in.setBackgroundColor(backColor2);
					} else if ("1".equals(travel.registerable)) {
						metting.setVisibility(View.VISIBLE);
						// Flag key is aid plus "_isRegister", so aid "12" reads "12_isRegister".
						if (dataAccess.getBoolean(travel.aid + "_isRegister")) {
							textview_meeting.setText(getResources().getString(R.string.travel_desc_metting_hasRegister));
						}else {
							textview_meeting.setText(getResources().getString(R.string.travel_desc_metting));
						}
						metting.setBackgroundColor(backColor1);
						show_map.setBackgroundColor(backColor2);
						check_in.setBackgroundColor(backColor1);
					}
				} else if ("tab2".equals(tabId)) {
					// Every switch to this tab fetches page 1 again; onResume also fetches it
					// through refreshComment.
					LoadTravelCommentTask task = new LoadTravelCommentTask();
					String commentlistUrl 
						= dataAccess.getString("COMMENTLIST_URL") + "activityid&page=1&id=" + travel.aid + "&appModuleId="+modId;
					task.execute(new String[] { commentlistUrl });
				} else if ("tab3".equals(tabId)) {
					// pubtime is in seconds
					if (System.currentTimeMillis() > Long.parseLong(travel.pubtime) * 1000L) {
						relative_interest.setVisibility(View.GONE);
					}else {
						relative_join.setVisibility(View.GONE);
					}
					LoadTravelUserlistTask task = new LoadTravelUserlistTask();
					// The URL is SHOW_TRAVEL_USERLIST with aid appended; the task itself adds the
					// appModuleId parameter.
					task.execute(new String[]{dataAccess.getString("SHOW_TRAVEL_USERLIST")+travel.aid});
				} else if ("tab4".equals(tabId)) {
					// The photo tab only recolours its rows; its buttons were wired in
					// setListeners.
					share_photos.setBackgroundColor(backColor1);
					look_photos.setBackgroundColor(backColor2);
				}
			}
		});
	}

	/**
	 * Every clickable goes to the single listener field, which dispatches on the view id.
	 */
	private void setListeners() {
		metting.setOnClickListener(button);
		show_map.setOnClickListener(button);
		check_in.setOnClickListener(button);
		look_photos.setOnClickListener(button);
		btn_addPhotos.setOnClickListener(button);
		btn_interest.setOnClickListener(button);
		btn_join.setOnClickListener(button);
	}

	/**
	 * Applies the same registerable layout as the first-tab branch, loads the content, and calls
	 * tabHost.setup(), which onCreate needs before addTab.
	 */
	private void initDatas() {
		if ("0".equals(travel.registerable)) {
			metting.setVisibility(View.GONE);
			show_map.setBackgroundColor(backColor1);
			check_in.setBackgroundColor(backColor2);
		} else if ("1".equals(travel.registerable)) {
			metting.setVisibility(View.VISIBLE);
			if (dataAccess.getBoolean(travel.aid + "_isRegister")) {
				textview_meeting.setText(getResources().getString(R.string.travel_desc_metting_hasRegister));
			}else {
				textview_meeting.setText(getResources().getString(R.string.travel_desc_metting));
			}
			metting.setBackgroundColor(backColor1);
			show_map.setBackgroundColor(backColor2);
			check_in.setBackgroundColor(backColor1);
		}
		loadContent(travel.contents);
		tabHost = (TabHost) findViewById(R.id.tabs);
		tabHost.setup();

		title.setText(travel.title);
		address.setText(travel.address);
		SimpleDateFormat pubDate2Str = new SimpleDateFormat("yyyy-MM-dd");
		// pubtime is in seconds and is scaled to milliseconds, then formatted in the default time
		// zone; "86400" becomes 86,400,000 ms, which is 1970-01-02 in UTC.
		pubTime.setText(pubDate2Str.format(new Long(new Long(travel.pubtime).longValue() * 1000)));

		title.setTextColor(titleColor);
		address.setTextColor(contentColor);
		pubTime.setTextColor(pubDateColor);

		String imageUrl = travel.thumblink;
		// An activity without a thumbnail keeps the empty picture frame.
		if (imageUrl == null) {
			return;
		}
		// The cache file is STORE + ".images/" plus the last path segment of the URL, so
		// ".../a/b.jpg" is looked up as "b.jpg"; a readable file there skips the network loader.
		Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE") + ".images/"
				+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
		if (draw != null) {
			image.setImageDrawable(draw);
		} else {
			// The loader returns a drawable it already holds, or null while it fetches; in that
			// case the app icon is shown until imageLoaded swaps in the result.
			Drawable cachedImage = asyncImageLoader.loadDrawable(TravelDesc.this, imageUrl,
					new AsyncImageLoaderPhoto.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							if (image != null && imageDrawable != null) {
								image.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				image.setImageResource(R.drawable.icon);
			} else {
				image.setImageDrawable(cachedImage);
			}
		}
	}

	/**
	 * Besides lookups, sizes the thumbnail to 150x150 px; the MarginLayoutParams copy keeps that
	 * size, so the LinearLayout params set last carry both size and margins.
	 */
	private void findViews() {
		metting = (RelativeLayout) findViewById(R.id.travel_desc_tab1_metting);
		show_map = (RelativeLayout) findViewById(R.id.travel_desc_tab1_show_map);
		check_in = (RelativeLayout) findViewById(R.id.travel_desc_tab1_check_in);
		textview_meeting = (TextView) findViewById(R.id.travel_desc_tab1_textview_metting);
		webview = (WebView) findViewById(R.id.travel_tab1_contents);
		listviewTravelComment = (ListView) findViewById(R.id.list_travel_comment);
		listviewTravelComment.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		listviewTravelUser = (ListView) findViewById(R.id.listview_travel_user);
		listviewTravelUser.setDivider(getResources().getDrawable(R.drawable.listview_divider));
		listviewTravelUser.setDividerHeight(2);
		relative_interest = (RelativeLayout) findViewById(R.id.travel_desc_tab3_interest);
		relative_join = (RelativeLayout) findViewById(R.id.travel_desc_tab3_join);
		textview_count_interest = (TextView) findViewById(R.id.textview_count_interest);
		textview_count_join = (TextView) findViewById(R.id.textview_count_join);
		btn_interest = (Button) findViewById(R.id.button_travel_interest);
		btn_join = (Button) findViewById(R.id.button_travel_join);
		look_photos = (RelativeLayout) findViewById(R.id.travel_desc_tab4_look_photos);
		share_photos = (RelativeLayout) findViewById(R.id.travel_desc_tab4_share_photos);
		btn_addPhotos = (Button) findViewById(R.id.travel_desc_tab4_add_photos);
		progressBar = (ProgressBar) findViewById(R.id.web_map_loading);
		progressBar_travel = (ProgressBar) findViewById(R.id.progressBar_travel_user);
		title = (TextView) findViewById(R.id.travel_title);
		address = (TextView) findViewById(R.id.travel_address);
		pubTime = (TextView) findViewById(R.id.travel_pubtime);
		image = (ImageView) findViewById(R.id.travel_image);

		image.setBackgroundResource(R.drawable.bg_image_square);
		image.setLayoutParams(new ViewGroup.LayoutParams(150, 150));
		title.setTextColor(android.R.color.black);
		ViewGroup.MarginLayoutParams mParams = new ViewGroup.MarginLayoutParams(image.getLayoutParams());
		// Margins in pixels: left 10, top 20, right 10, bottom 30.
		mParams.setMargins(10, 20, 10, 30);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mParams);
		image.setLayoutParams(param);
	}

	/**
	 * Shared by the screen's buttons and the take_photos and find_albums buttons inflated into the
	 * photo dialog.
	 */
	private View.OnClickListener button = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.travel_desc_tab1_metting:
				//之前查看是否已经报名，如果报名跳转到会议活动列表，如果没有报名跳转到注册界面
				if (dataAccess.getBoolean(travel.aid + "_isRegister")) {
					Intent meetingIntent = new Intent(TravelDesc.this, ShowMeetingPeopleActivity.class);
					meetingIntent.putExtra("aid", travel.aid);
					meetingIntent.putExtra("mod_id", modId);
					startActivity(meetingIntent);
				}else {
					Intent meetingIntent = new Intent(TravelDesc.this, MettingRegisterActivity.class);
					meetingIntent.putExtra("aid", travel.aid);
					// Request code 0 is matched in onActivityResult, which on RESULT_OK switches
					// the row text to the registered label.
					startActivityForResult(meetingIntent, 0);
				}
				break;
			case R.id.travel_desc_tab1_show_map:
				// Opens a geo URI with latitude, longitude and the address as query; if no app
				// handles it, startActivity throws and the catch opens a web map search with the
				// URL-encoded address instead.
				try {
					Uri uri = Uri.parse("geo:" + travel.latitude + "," + travel.longitude + "?q=" + travel.address);
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					startActivity(intent);
				} catch (Exception ex) {
					Uri uri = Uri.parse("http://ditu.google.cn/maps?hl=zh-CN&mrt=loc&q=" + URLEncoder.encode(travel.address));
					Intent intent = new Intent("android.intent.action.VIEW", uri);
					startActivity(intent);
				}
				break;
			case R.id.travel_desc_tab1_check_in:
				shareSina();
				break;
			case R.id.button_travel_interest:
				// jointype "1" marks interest and "2" marks join; the array order must match the
				// indices 0 to 5 read by LoadPresentTask.
				if (isclick) {
					isclick = false;
					LoadPresentTask task = new LoadPresentTask();
					// Arguments are the URL, uid (with a fixed fallback), nickname (falling back
					// to the default profile name), jointype, aid and the module id.
					task.execute(new String[] { dataAccess.getString("UPDATE_TRAVEL_COUNT"),
							dataAccess.getString("appuid","408366772"),
							dataAccess.getString("nickname",getResources().getString(R.string.profile_default_name)),
							"1", travel.aid,String.valueOf(modId) });
				}
				break;
			case R.id.button_travel_join:
				if (isclick) {
					isclick = false;
					LoadPresentTask task2 = new LoadPresentTask();
					task2.execute(new String[] { dataAccess.getString("UPDATE_TRAVEL_COUNT"),
							dataAccess.getString("appuid","408366772"),
							dataAccess.getString("nickname",getResources().getString(R.string.profile_default_name)),
							"2", travel.aid,String.valueOf(modId) });
				}
				break;
			case R.id.travel_desc_tab4_add_photos:
				View layout = getLayoutInflater().inflate(R.layout.travel_photo, null);
				Button btn_take_photos = (Button) layout.findViewById(R.id.take_photos);
				Button btn_find_albums = (Button) layout.findViewById(R.id.find_albums);
				btn_take_photos.setOnClickListener(button);
				btn_find_albums.setOnClickListener(button);
				
				// Kept in a field so the take_photos and find_albums cases can dismiss it.
				show_photo_dialog = new AlertDialog.Builder(TravelDesc.this)
					.setTitle(getResources().getString(R.string.choose_photo))
					.setView(layout)
					.setNegativeButton(getResources().getString(R.string.cancel), null)
					.show();
				break;
			case R.id.travel_desc_tab4_look_photos:
				Intent albumIntent = new Intent(TravelDesc.this, AlbumActivity1.class);
				Bundle bundle = new Bundle();
				bundle.putString("aid", travel.aid);
				bundle.putInt("type",DataSet.TYPE_TRAVEL);
				bundle.putInt("modId", modId);
				albumIntent.putExtras(bundle);
				startActivity(albumIntent);
				break;
			case R.id.take_photos:
				// show_photo_dialog is only assigned by the add_photos case, which creates the
				// buttons that reach this case.
				show_photo_dialog.dismiss();
				doTakePhoto();
				break;
			case R.id.find_albums:
				show_photo_dialog.dismiss();
				doSelectImageFromLoacal();
				break;
			case R.id.upload_photo:
				uploadPhoto();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The camera writes its full-size image straight to the STORE path named by captureFilename,
	 * and onActivityResult decodes that same path.
	 */
	protected void doTakePhoto() {
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		captureFilename = (System.currentTimeMillis() + ".jpg");
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT, 
				Uri.fromFile(new File(dataAccess.getString("STORE") + ".images/" + captureFilename)));
		startActivityForResult(mIntent, REQUEST_IMAGE_CAPTURE);
	}

	/**
	 * For a gallery pick the new filename only names the resized copy that saveMyBitmap writes.
	 */
	private void doSelectImageFromLoacal() {
		captureFilename = System.currentTimeMillis() + ".jpg";

		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction(Intent.ACTION_GET_CONTENT);
		Intent chooserIntent = Intent.createChooser(localIntent,
				getResources().getString(R.string.choose_photo));
		startActivityForResult(chooserIntent, PHOTO_PICKED_WITH_DATA);
	}

	/**
	 * A RESULT_OK from the camera or picker leaves a bitmap in bitMap, which is saved, previewed
	 * and uploaded on confirmation; registration results return early, and cancelled results do
	 * nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				try {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes at a quarter of each side, so a 2048x1536 capture becomes 512x384.
					opts.inSampleSize = 4;
					bitMap = BitmapFactory.decodeFile(
							dataAccess.getString("STORE") + ".images/" + captureFilename, opts);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (requestCode == PHOTO_PICKED_WITH_DATA) {
				if (bitMap != null && !bitMap.isRecycled()) {
					bitMap.recycle();
				}
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					try {
						// Sampled as saveMyBitmap needs it: the longest side stays at least 480 px.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						// First pass reads only the dimensions; the stream is opened a second time
						// because the first one has been consumed.
						BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri), null, opts);
						opts.inJustDecodeBounds = false;
						// A 1920x1080 image gives 1920 / 480 = 4 and decodes near 480x270; images
						// under 480 px give 0, which the decoder treats as 1.
						opts.inSampleSize = Math.max(opts.outWidth, opts.outHeight) / 480;
						bitMap = BitmapFactory.decodeStream(getContentResolver().openInputStream(selectedImageUri), null, opts);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}else if (requestCode == 0) {
				textview_meeting.setText(getResources().getString(R.string.travel_desc_metting_hasRegister));
				return;
			}

			// A failed decode or an empty pick ends here without saving or showing the dialog.
			if (bitMap == null || bitMap.isRecycled()) {
				return;
			}
			// Rewrites the file at captureFilename with the resized JPEG, which is the file
			// uploadPhoto later reads.
			saveMyBitmap(bitMap);
			View layout = getLayoutInflater().inflate(R.layout.upload_photo, null);
			ImageView iv_upload_photo = (ImageView) layout.findViewById(R.id.upload_photo);
			iv_upload_photo.setImageBitmap(bitMap);
			show_upload_photo_dialog = new AlertDialog.Builder(this);

			show_upload_photo_dialog.setTitle(getResources().getString(R.string.upload_photo));
			show_upload_photo_dialog.setView(layout);
			show_upload_photo_dialog.setPositiveButton(getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					uploadPhoto();
				}
			});
			show_upload_photo_dialog.setNegativeButton(getResources().getString(R.string.cancel), null);
			show_upload_photo_dialog.show();
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Caps the longer side at 480 px while keeping the aspect ratio, then writes JPEG quality 70:
	 * 960x640 gives rate 0.667 and 480x320, and 640x960 gives rate 1.5 and 320x480. A square takes
	 * the width branch, so 600x600 becomes 480x480; sides of 480 or less are written unscaled.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		File file = new File(dataAccess.getString("STORE") + ".images/" + captureFilename);
		// Creates the .images directory if absent; a failed createNewFile is ignored because
		// FileOutputStream creates or truncates the file itself.
		file.getParentFile().mkdirs();
		try {
			file.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		float rate = ((float) height) / ((float) width);
		int maxWith = Math.max(width, height);

		if (maxWith == width && width > 480) {
			Float f = new Float(480 * rate);
			int h = f.intValue();
			mBitmap = API.resizeImage(mBitmap, 480, h);
		} else if (maxWith == height && height > 480) {
			Float f = new Float(480 / rate);
			int w = f.intValue();
			mBitmap = API.resizeImage(mBitmap, w, 480);
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
		try {
			fOut.flush();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Sends a multipart POST with the module id, uid, nickname, aid and the saved file as
	 * "Filedata". A progress dialog stays up until either callback cancels it.
	 */
	private void uploadPhoto() {
		AppProgressDialog.show(this, getResources().getString(R.string.uploading_wait));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("appModuleId",String.valueOf(modId));
		params.put("uid", dataAccess.getString("appuid","408366772"));
		params.put("username", dataAccess.getString("nickname",getResources().getString(R.string.profile_default_name)));
		params.put("aid", travel.aid);
		try {
			params.put("Filedata", new FileInputStream(dataAccess.getString("STORE") + ".images/" + captureFilename), captureFilename );
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(dataAccess.getString("ADD_JOURNEY_PHTOT"), params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Success is judged by the substring err_code 0 in the raw body, so any
						// other code or response format counts as failure.
						if (content.contains("<err_code>0</err_code>")) {
							DT.showToast(TravelDesc.this, getResources().getString(R.string.publish_success));
						}else {
							DT.showToast(TravelDesc.this, getResources().getString(R.string.publish_fail));
						}
						AppProgressDialog.cancel();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						DT.showToast(TravelDesc.this, getResources().getString(R.string.publish_fail));
						AppProgressDialog.cancel();
					}
		});
	}
	

	/**
	 * Wraps the HTML fragment with a link to the bundled common.css and loads it under a fixed
	 * base URL. Followed links open inside this WebView, because shouldOverrideUrlLoading loads
	 * them and returns true. Settings and client are reapplied on every call.
	 */
	private void loadContent(String content) {
		// Webview中插入网页
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		String linkCss = "<link rel=\"stylesheet\" href=\"file:///android_asset/common.css\" type=\"text/css\">";
		String body = "<html><header>"+linkCss+"</header>"+content+"</body></html>";
		webview.loadDataWithBaseURL("x-data://base", body, "text/html", "UTF-8", null);
		// Fixed grey background, independent of the module style colours.
		webview.setBackgroundColor(Color.parseColor("#e5e5e5"));
	}

	private void refreshComment() {
		LoadTravelCommentTask task = new LoadTravelCommentTask();
		String commentlistUrl 
			= dataAccess.getString("COMMENTLIST_URL") + "activityid&page=1&id=" + travel.aid + "&appModuleId=" + modId;
		task.execute(new String[] { commentlistUrl });
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * onResume also runs right after onCreate, so comments are fetched when the screen first
	 * appears, even while the first tab is shown.
	 */
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		refreshComment();
	}

	/**
	 * The selected tab label turns black and the others #575757; an unknown id leaves every colour
	 * unchanged.
	 */
	private void setTabTextColor(String tabId) {
		if ("tab1".equals(tabId)) {
			tv_tab1.setTextColor(Color.BLACK);
			tv_tab2.setTextColor(Color.parseColor("#575757"));
			tv_tab3.setTextColor(Color.parseColor("#575757"));
			tv_tab4.setTextColor(Color.parseColor("#575757"));
		} else if ("tab2".equals(tabId)) {
			tv_tab1.setTextColor(Color.parseColor("#575757"));
			tv_tab2.setTextColor(Color.BLACK);
			tv_tab3.setTextColor(Color.parseColor("#575757"));
			tv_tab4.setTextColor(Color.parseColor("#575757"));
		} else if ("tab3".equals(tabId)) {
			tv_tab1.setTextColor(Color.parseColor("#575757"));
			tv_tab2.setTextColor(Color.parseColor("#575757"));
			tv_tab3.setTextColor(Color.BLACK);
			tv_tab4.setTextColor(Color.parseColor("#575757"));
		}else if ("tab4".equals(tabId)) {
			tv_tab1.setTextColor(Color.parseColor("#575757"));
			tv_tab2.setTextColor(Color.parseColor("#575757"));
			tv_tab3.setTextColor(Color.parseColor("#575757"));
			tv_tab4.setTextColor(Color.BLACK);
		}
	}
	
	/**
	 * Fetches and parses the user list off the main thread, then fills the counts and list on it.
	 * A null result shows zero counts, and a nonzero err_code only hides the progress bar.
	 */
	class LoadTravelUserlistTask extends AsyncTask<String,Void,TravelUserList> {

		protected TravelUserList doInBackground(String... params) {
			String url = params[0];
			TravelUserList travelUserList = SAXMain.readTravelUserList(url+"&appModuleId="+modId);
			return travelUserList;
		}
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressBar_travel.setVisibility(View.VISIBLE);
		}
		
		protected void onPostExecute(TravelUserList result) {
			super.onPostExecute(result);
			progressBar_travel.setVisibility(View.GONE);
			if (null == result) {
				// The count is the literal "0" prefixed to the localized label, matching the
				// format used for real counts.
				textview_count_interest.setText("0"+getResources().getString(R.string.travel_interest));
				textview_count_join.setText("0"+getResources().getString(R.string.travel_join));
			} else if (result.err_code == 0) {
				textview_count_interest.setText(result.want + getResources().getString(R.string.travel_interest));
				textview_count_join.setText(result.join + getResources().getString(R.string.travel_join));
				for (TravelUser travelUser : result.arrayListTravelUser) {
					
				}
				listviewTravelUser.setAdapter(new TravelUserListAdapter(TravelDesc.this,
						result.arrayListTravelUser, TravelDesc.this.mod.getStyle().getCellStyle()));
				Utility.setListViewHeightBasedOnChildren(listviewTravelUser);
				listviewTravelUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						
					}
					
				});
			}
			
		}
		
		
	}

	/**
	 * Posts the interest/join form off the main thread and parses the XML reply into a Result
	 * through the SAXResult handler.
	 */
	class LoadPresentTask extends AsyncTask<String, Void, Result> {

		protected Result doInBackground(String... params) {
			Result reslut = null;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			HttpPost httpPost = new HttpPost(params[0]);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("uid", params[1]));
			nameValuePairs.add(new BasicNameValuePair("username", params[2]));
			nameValuePairs.add(new BasicNameValuePair("jointype", params[3]));
			nameValuePairs.add(new BasicNameValuePair("aid", params[4]));
			nameValuePairs.add(new BasicNameValuePair("appModuleId", params[5]));
			try {
				// The form is encoded as UTF-8 so non-ASCII nicknames reach the server intact.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpResponse httpResponse = httpClient.execute(httpPost);

				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					xml = EntityUtils.toString(httpResponse.getEntity());
				}
				SAXParser parser = factory.newSAXParser();
				XMLReader reader = parser.getXMLReader();
				SAXResult result = new SAXResult();
				reader.setContentHandler(result);
				InputSource input = new InputSource(new StringReader(xml));
				reader.parse(input);
				reslut = result.getResult();
			} catch (Exception e) {
				reslut = null;
				e.printStackTrace();
			}
			return reslut;
		}

		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// Re-enabled before inspecting the result, so a failed request still allows another
			// tap.
			isclick = true;
			if (null != result) {
				if (result.err_code == 0) {
					DT.openDialog(TravelDesc.this, getResources().getString(R.string.handle_success));
					// After a successful action the user list is fetched again so the counts
					// reflect it.
					LoadTravelUserlistTask task = new LoadTravelUserlistTask();
					task.execute(new String[]{dataAccess.getString("SHOW_TRAVEL_USERLIST")+travel.aid});
				}else {
					DT.openDialog(TravelDesc.this, result.err_msg);
				}
			}
		}

	}

	/**
	 * Loads the comment list for the URL it is given and shows it in the comment ListView.
	 */
	class LoadTravelCommentTask extends AsyncTask<String, Void, ArrayList<CommentBean>> {

		protected ArrayList<CommentBean> doInBackground(String... params) {
			String url = params[0];
			return SAXMain.readcomment(url);
		}

		protected void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		protected void onPostExecute(ArrayList<CommentBean> result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			// A null result keeps the previous list and adapter, so a failed refresh leaves the
			// old comments visible.
			if (null != result) {
				listTravelComment = result;
				listviewTravelComment.setAdapter(new ListCommentAdapter(TravelDesc.this,
						listTravelComment, TravelDesc.this.mod.getStyle().getCellStyle()));
				Utility.setListViewHeightBasedOnChildren(listviewTravelComment);
			}
		}
	}

}
