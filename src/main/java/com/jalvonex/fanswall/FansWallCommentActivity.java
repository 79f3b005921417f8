/*
 * Lets the user write a fan-wall post, a comment on a message or a reply to a comment, capped at
 * 140 characters, and sends it by one of two routes picked by the "type" extra. The two fan-wall
 * map types send a multipart post through AsyncHttpClient, with an optional image and Sina
 * forwarding. The single-message types build a query URL and read the reply with SAXMain on a
 * worker thread, then hand the result to the main-thread handler. A camera or gallery image is
 * decoded, cut down to 480 px a side and saved as JPEG at STORE + ".images/" + captureFilename,
 * which is the file the multipart post later reads. The screen closes after every send attempt,
 * with RESULT_OK only when the server reports err_code 0.
 */
package com.jalvonex.fanswall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.jalvonex.common.image.BitmapUtil;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.NewSnsLoginActivity;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.SNS;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FansWallCommentActivity extends Activity implements
		View.OnClickListener {
	private TextView leftWordsCount;
	private EditText contentEt;
	private Button rightBtn, leftBtn, imageUploadBtn;
	private TextView titleTv;
	/**
	 * Chooses the send route; it is -1 when the extra is absent, which matches none of the DataSet
	 * types tested here.
	 */
	private int type;
	/**
	 * Set only for the two single-message types, from the "id" extra.
	 */
	private String msgId;
	/**
	 * Written by the worker thread and read by the handler after message 0, so it is null there
	 * when the read returned nothing.
	 */
	private SNS sns;
	private String content;
	private RelativeLayout ll_sns;
	private TextView tv_sns_forwar_sina;
	AccountSys account;
	/**
	 * Refreshed on every onResume, so a Sina binding made in NewSnsLoginActivity is seen on
	 * return.
	 */
	UserInfo user;
	/**
	 * Toggled by shareSina; when true the multipart post adds the tosina and sinastr fields.
	 */
	boolean isToSina;
	private AlertDialog show_photo_dialog;
	private DataAccess dataAccess;
	private int modId;
	/**
	 * Last decoded image; a gallery pick replaces it only when decoding succeeds.
	 */
	private Bitmap bitMap;
	/**
	 * Null until the first camera or gallery request, then fixed for the life of the screen.
	 */
	private String captureFilename = null;
	/**
	 * Both request codes only tell the two results apart in onActivityResult.
	 */
	private final int REQUEST_IMAGE_CAPTURE = 16946;
	private final int PHOTO_PICKED_WITH_DATA = 16945;
	/**
	 * Set only for the reply type; it is prefixed to the reply text.
	 */
	private String author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.dataAccess = new DataAccess(this);
		this.account = AccountSys.getInstance(this);
		type = getIntent().getIntExtra("type", -1);
		modId = getIntent().getIntExtra("modId", 0);
		// Must run after type is read, because it branches on it.
		setMsgInfo();
		setContentView(R.layout.sns);
		titleTv = (TextView) findViewById(R.id.title_text);
		titleTv.setText(R.string.left_message);
		// The view setup needs setContentView first, because it looks views up by id.
		initContentFuncs();
		initBtns();

	}

	private void setMsgInfo() {
		if (type == DataSet.TYPE_SINGLEMSG_ACTION1) {
			msgId = getIntent().getStringExtra("id");
		} else if (type == DataSet.TYPE_SINGLEMSG_ACTION2) {
			msgId = getIntent().getStringExtra("id");
			author = getIntent().getStringExtra("author");
		}

	}

	// 关注EditText的输入并提示字数
	private void initContentFuncs() {
		contentEt = (EditText) findViewById(R.id.editview_sns);
		leftWordsCount = (TextView) findViewById(R.id.textview_show_nums);
		Editable contentCtrl = contentEt.getText();
		// Puts the cursor at the end of any text already in the field.
		Selection.setSelection(contentCtrl, contentCtrl.length());
		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Shows the characters left. Pasting to 150 characters first shows -10, then the
				// delete below trims to 140 and calls this method again, which shows 0.
				leftWordsCount.setText(140 - s.length() + "");
				if (s.length() > 140) {
					// Moves the cursor to the cut point before the excess is deleted.
					contentEt.setSelection(140);
					s.delete(140, s.length());
				}
			}
		});
	}

	/**
	 * 设置Btns
	 */
	private void initBtns() {
		ll_sns = (RelativeLayout) findViewById(R.id.ll_sns_forward);
		leftBtn = (Button) findViewById(R.id.btn_basic_title_back);
		leftBtn.setOnClickListener(this);
		rightBtn = (Button) findViewById(R.id.btn_basic_title_right);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText("发送");
		rightBtn.setOnClickListener(this);
		imageUploadBtn = (Button) findViewById(R.id.btn_upload_image);
		imageUploadBtn.setOnClickListener(this);

		tv_sns_forwar_sina = (TextView) findViewById(R.id.tv_sns_sina_forward);
		tv_sns_forwar_sina.setOnClickListener(this);
		ll_sns.setVisibility(View.VISIBLE);
		// The Sina forwarding row is hidden for comments and replies, so forwarding only applies
		// to fan-wall posts.
		if (type == DataSet.TYPE_SINGLEMSG_ACTION1
				|| type == DataSet.TYPE_SINGLEMSG_ACTION2)
			ll_sns.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_basic_title_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_basic_title_right:
			// Empty text shows an error on the field and sends nothing.
			if (contentEt.getText().toString().length() == 0) {
				contentEt.setError("请输入信息");
				break;
			}
			// Map types use the multipart route, which shows its own progress dialog and finishes
			// the screen in its response handler.
			if (type == DataSet.TYPE_FANWALL_GOOGLE_MAP
					|| type == DataSet.TYPE_FANWALL_WEB_MAP) {
				this.content = this.contentEt.getText().toString();
				postContentToUrl(content);
				break;
			}
			AppProgressDialog.show(this, "发送中");
			// The URL read runs off the main thread; its result comes back through handle.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					content = contentEt.getText().toString();
					String url = null;
					if (type == DataSet.TYPE_SINGLEMSG_ACTION1) {
						url = processContentToCommentUrl(content, msgId);
					} else if (type == DataSet.TYPE_SINGLEMSG_ACTION2) {
						url = processContentToCommentReplyUrl(content, msgId,
								author);

					}

					sns = SAXMain.readSinaForward(url);
					// Message 0 makes the handler close the dialog, report the result and finish.
					handle.sendEmptyMessage(0);
				}
			});
			thread.start();
			break;
		case R.id.btn_upload_image:
			LayoutInflater in = getLayoutInflater();
			View layout = in.inflate(R.layout.travel_photo, null);
			Button takePhotos = (Button) layout.findViewById(R.id.take_photos);
			Button findAlbums = (Button) layout.findViewById(R.id.find_albums);
			takePhotos.setOnClickListener(this);
			findAlbums.setOnClickListener(this);
			// Both buttons in the dialog use this same listener, so their clicks come back to the
			// take_photos and find_albums cases below, which dismiss this dialog.
			show_photo_dialog = new AlertDialog.Builder(this)
					.setTitle(
							getResources().getString(R.string.choose_photo))
					.setView(layout)
					.setNegativeButton(
							getResources().getString(R.string.cancel), null)
					.show();

			break;
		case R.id.tv_sns_sina_forward:
			shareSina();
			break;
		// 拍照上传
		case R.id.take_photos:
			show_photo_dialog.dismiss();
			doTakePhoto();
			break;
		// 从相册中选择
		case R.id.find_albums:
			show_photo_dialog.dismiss();
			doSelectImageFromLoacal();
			break;

		default:
			break;
		}
	}

	public void shareSina() {
		// With a bound account, each tap flips isToSina and the button image; otherwise it opens
		// the binding page for the user loaded in onResume.
		if (account.isBindSina(user)) {
			if (isToSina) {
				isToSina = false;
				tv_sns_forwar_sina
						.setBackgroundResource(R.drawable.btn_weibo_unpressed);
			} else {
				isToSina = true;
				tv_sns_forwar_sina
						.setBackgroundResource(R.drawable.btn_weibo_pressed);
			}

		} else {
			Intent intent = new Intent(this, NewSnsLoginActivity.class);
			intent.putExtra("url", account.getBindWeiBoUrl(user));
			startActivity(intent);
		}

	}

	/**
	 * Sends message, uid, module id and the saved image as multipart fields. If the image file
	 * cannot be opened, the stack trace is printed and the post goes without an image.
	 */
	private void postContentToUrl(String content) {
		AppProgressDialog.show(this, getResources().getString(
				R.string.uploading_wait));
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("message", content);
		params.put("uid", this.dataAccess.getString("appuid"));
		params.put("appModuleId", String.valueOf(modId));
		if (isToSina) {
			params.put("tosina", "true");
			params.put("sinastr", user.getWeiboStr());
		}
		try {
			params.put("image",
					new FileInputStream(this.dataAccess
							.getString("STORE")
							+ ".images/" + captureFilename), captureFilename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// ADD_FANS is a stored URL.
		client.post(this.dataAccess.getString("ADD_FANS"),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						DT.log("SEVER RESP:\n" + content);
						// Success is judged by a plain substring match on the response body, not
						// by parsing it.
						if (content.contains("<err_code>0</err_code>")) {
							DT.showToast(
									FansWallCommentActivity.this,
									getResources().getString(
											R.string.publish_success));
							FansWallCommentActivity.this.setResult(RESULT_OK);
						} else {
							DT.showToast(
									FansWallCommentActivity.this,
									getResources().getString(
											R.string.publish_fail));
							FansWallCommentActivity.this.setResult(RESULT_CANCELED);
						}
						AppProgressDialog.cancel();
						// The screen finishes whether the post succeeded or not.
						FansWallCommentActivity.this.finish();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// No answer or an error status: handled as a refused post.
						onSuccess("");
					}

				});

	}

	/**
	 * Encodes only the comment as UTF-8, where "hi there" becomes "hi+there". Each part is
	 * appended with '&', so the stored base URL must already hold a query. The result is base +
	 * "&comment=hi+there&id=…&modId=…&uid=…".
	 */
	private String processContentToCommentUrl(String content, String msgid) {
		try {
			content = URLEncoder.encode(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String comment = "&comment=" + content;
		// The message id is appended without encoding.
		String id = "&id=" + msgid;
		String appModuleId = "&modId=" + modId;
		String uid = "&uid="
				+ this.dataAccess.getString("appuid");
		String url = this.dataAccess.getString("PUB_FANS_COMMENT")
				+ comment + id + appModuleId + uid;
		return url;
	}

	private String processContentToCommentReplyUrl(String content,
			String msgid, String author) {
		try {
			content = URLEncoder.encode(content, "UTF-8");
			author = URLEncoder.encode(author, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Author and text are encoded separately, and "@-" and ":" are added raw, so author "Ann"
		// and text "ok" give "&comment=@-Ann:ok".
		String message = "&comment=@-" + author + ":" + content;
		String id = "&id=" + msgid;
		String appModuleId = "&modId=" + modId;
		String uid = "&uid="
				+ this.dataAccess.getString("appuid");
		String url = this.dataAccess.getString("REPLY_FANS_COMMENT")
				+ message + id + appModuleId + uid;
		return url;
	}

	/**
	 * Reads the stored "hasLogin" flag.
	 */
	protected boolean hasLogin() {
		return this.dataAccess.getBoolean("hasLogin");
	}

	/**
	 * Created when the activity is built on the main thread, so it runs there. It closes the
	 * progress dialog and finishes the screen for any message.
	 */
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AppProgressDialog.cancel();
			switch (msg.what) {
			case 0:
				// With a null result only the failure toast is shown and no result is set, so the
				// caller gets the Activity default, RESULT_CANCELED.
				if (sns != null) {
					if (sns.getErr_code().equals("0")) {
						DT.showToast(FansWallCommentActivity.this, "发送成功");
						setResult(RESULT_OK);
					} else {
						DT.showToast(FansWallCommentActivity.this, "发送失败");
						setResult(RESULT_CANCELED);
					}
				} else {
					DT.showToast(FansWallCommentActivity.this, "发送失败");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
			finish();
		}
	};

	/**
	 * 拍照上传
	 */
	protected void doTakePhoto() {
		// The camera writes its full-size photo straight to the file named below, through
		// EXTRA_OUTPUT.
		Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// capture, saveMyBitmap and postContentToUrl all use this timestamp name, so it must stay
		// the same from taking the photo until sending; a later pick keeps the first one's name.
		if (captureFilename == null)
			captureFilename = System.currentTimeMillis() + ".jpg";
		mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(this.dataAccess
						.getString("STORE")
						+ ".images/"
						+ captureFilename)));
		startActivityForResult(mIntent, REQUEST_IMAGE_CAPTURE);
	}

	/**
	 * 从本地选择图片
	 */
	private void doSelectImageFromLoacal() {
		// The name is fixed here too, so saveMyBitmap has a file to write the picked image into.
		if (captureFilename == null)
			captureFilename = System.currentTimeMillis() + ".jpg";
		Intent localIntent = new Intent();
		localIntent.setType("image/*");
		localIntent.setAction("android.intent.action.GET_CONTENT");
		Intent localIntent2 = Intent.createChooser(localIntent, getResources()
				.getString(R.string.choose_photo));
		startActivityForResult(localIntent2, PHOTO_PICKED_WITH_DATA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or capture leaves the bitmap, the file and the thumbnail as they were.
		if (resultCode != Activity.RESULT_OK) {
			return;
		} else {
			// 相机
			if (requestCode == REQUEST_IMAGE_CAPTURE) {
				try {
					// Sampled down on decoding: saveMyBitmap keeps at most 480 px a side anyway.
					bitMap = BitmapUtil
							.decodeBitmap2(this.dataAccess
									.getString("STORE")
									+ ".images/" + captureFilename, 480);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 相册
			else if (requestCode == PHOTO_PICKED_WITH_DATA) {
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// Sampled down as the camera's photo is; null when it cannot be opened or read.
					Bitmap picked = BitmapUtil.decodeBitmap2(getContentResolver(),
							selectedImageUri, 480);
					// The old bitmap is released only when the picked one replaces it.
					if (picked != null) {
						if (bitMap != null && !bitMap.isRecycled()) {
							bitMap.recycle();
						}
						bitMap = picked;
					}
				}
			}
			// Runs for both request codes. For the camera this overwrites the full-size photo with
			// the scaled JPEG under the same name.
			saveMyBitmap(bitMap);
			ImageView image = (ImageView) findViewById(R.id.upload_thumbnail);
			image.setImageBitmap(bitMap);
			image.setVisibility(View.VISIBLE);
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Scales the longer side down to 480 and keeps the aspect ratio. 1000x600 has scale 0.6 and
	 * becomes 480x288, while 600x1200 has scale 2 and becomes 240x480. A square 800x800 takes the
	 * first branch and becomes 480x480. The result is written as JPEG at quality 70.
	 */
	public void saveMyBitmap(Bitmap mBitmap) {
		if (mBitmap != null) {
			File f = new File(this.dataAccess
					.getString("STORE")
					+ ".images/" + captureFilename);
			try {
				// A false return for an existing file is ignored; FileOutputStream truncates that
				// file anyway.
				f.createNewFile();
			} catch (IOException e) {
			}
			FileOutputStream fOut = null;
			try {
				fOut = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			int width = mBitmap.getWidth();
			int height = mBitmap.getHeight();
			float scale = (float) height / (float) width;
			int max;
			if (width > height) {
				max = width;
			} else {
				max = height;
			}
			// 处理过大的图片，防止OOM
			if (max == width && width > 480) {
				Float floatValue = new Float(480 * scale);
				int scaledheight = floatValue.intValue();
				mBitmap = API.resizeImage(mBitmap, 480, scaledheight);
			} else if (max == height && height > 480) {
				Float floatValue = new Float(480 / scale);
				int scaledwidth = floatValue.intValue();
				mBitmap = API.resizeImage(mBitmap, scaledwidth, 480);
			}
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut);
			try {
				fOut.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the local default user, which shareSina and the Sina fields of the post rely on.
		user = account.getDefaultUserLocal();
	}

}
