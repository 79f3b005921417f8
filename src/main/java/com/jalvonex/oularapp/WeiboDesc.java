/*
 * Shows one microblog post in full: author line, smiley-rendered text, avatar, an optional
 * attached picture and, when present, the quoted post it forwards. onCreate reads the chosen
 * network from the stored "app_sns_type" preference, finds views and sets listeners, then init
 * fills everything from the launching Intent's extras. Each picture loads from a local file when a
 * non-empty one exists, and otherwise through AsyncImageLoaderSns. Taps on the pictures and on the
 * forward and comment buttons go through one shared listener, which needs a network connection and
 * may open a zoom viewer, a share, a comment list or a comment editor, or call bindSina or bindQQ
 * when isHaveSinaStr or isHaveQQStr returns false.
 */
package com.jalvonex.oularapp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderSns;
import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.api.Util;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.javabean.WeiboOther;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 微博正文显示
 */
public class WeiboDesc extends DescBaseActivity{
	/**
	 * Rounded avatar built in init; onDestroy recycles it.
	 */
	private Bitmap bitmap;
	/**
	 * Plain text of the post after smiley parsing, used by both share entries and the redirect
	 * button; stays empty when the Intent carries no extras.
	 */
	private String descContent="";
	private LinearLayout linear_forword_comment;
	// 30583: sina, 30584: qq, 30585: renren
	private int snsType;
	/**
	 * Copied from the "from" extra: 0 means a Weibo object came with the extras, and any other
	 * value hides the forward, comment and quoted-post parts.
	 */
	private int from;
	private ImageView imageview_weibo_desc_smallImage,imageview_weibo_desc_other;
	private ImageView imageview_weibo_desc_icon;
	private TextView text_weibo_desc_title;
	private TextView text_weibo_desc_content;
	private TextView text_weibo_desc_time;
	private AppModuleCellStyle cellStyle;
	private Button btnComment;
	private Button btnRedirect;
	private LinearLayout linear_other;
	private TextView text_weibo_desc_other;
	private AsyncImageLoaderSns asyncImageLoader;
	
	private String imageUrl;
	/**
	 * Set only when from is 0; this is what the comment screens receive.
	 */
	private Weibo weibo;
	private WeiboOther weiboOther;
	private SmileyParser parser;

	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The layout has to be in place before findViews runs, or its lookups would find nothing.
		this.addContentView(R.layout.weibo_desc);
		asyncImageLoader = new AsyncImageLoaderSns();
		findViews();
		// Each branch reads the preference again with "sina" as default, so a missing value
		// selects Sina. Any other value than sina, qq or rr leaves snsType at 0 and the row's
		// visibility unchanged, and the click handler then ignores forward and comment taps.
		if("sina".equals(dataAccess.getString("app_sns_type", "sina"))){
			snsType = DataSet.SNS_SINA;
			linear_forword_comment.setVisibility(View.VISIBLE);
		}else if("qq".equals(dataAccess.getString("app_sns_type", "sina"))){
			snsType=DataSet.SNS_QQ;
			linear_forword_comment.setVisibility(View.VISIBLE);
		}else if("rr".equals(dataAccess.getString("app_sns_type", "sina"))){
			// Renren hides both the forward/comment row and btn_comment; the click handler has no
			// Renren case either.
			snsType = DataSet.SNS_RR;
			linear_forword_comment.setVisibility(View.GONE);
			btn_comment.setVisibility(View.GONE);
		}
		setListeners();
		init();
		text_title.setText("微博正文");
		// Both share entries send descContent, which init has already filled, then close the popup
		// pw if it exists.
		shareSina.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareSina2(descContent);
				if (pw!=null) {
					pw.dismiss();
				}
			}
		});
		shareQq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareQQ2(descContent);
				if (pw!=null) {
					pw.dismiss();
				}
			}
		});
	}
	
	// 初始化
	private void init() {
		// The parser must be initialised with a context before getInstance is called.
		SmileyParser.init(this);
		parser = SmileyParser.getInstance();
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// title and shareUrl both take the post text, while left takes the author title.
			title = b.getString("content");
			left = b.getString("title");
			shareUrl = b.getString("content");
			cellStyle = mod.getStyle().getCellStyle();
			text_weibo_desc_title.setText(b.getString("title"));	
			text_weibo_desc_content.setText(parser.addSmileySpans(b.getString("content")));
			// toString drops the smiley spans and keeps the characters, so sharing sends plain
			// text.
			descContent = parser.addSmileySpans(b.getString("content")).toString();
			text_weibo_desc_time.setText(right);
			
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse, so
			// the style must supply valid colors such as #RRGGBB.
			text_weibo_desc_title.setTextColor(Color.parseColor(cellStyle.getUserNameColor()));
			text_weibo_desc_content.setTextColor(Color.parseColor(cellStyle.getUserContentColor()));
			text_weibo_desc_time.setTextColor(Color.parseColor(cellStyle.getTimeColor()));
			
			// The avatar is read from the STORE path plus .weibo/icon_<modId>.jpg, e.g. modId 12
			// gives .weibo/icon_12.jpg, then rounded with radius 15.
			BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeFile(dataAccess.getString("STORE")+".weibo/icon_"+modId+".jpg"));
			bitmap = API.getRoundedIcon(bd,15f);
			imageview_weibo_desc_icon.setImageBitmap(bitmap);
			
			// With no small_image URL, the picture view is hidden altogether.
			if (small_image != null && !small_image.equals("")) {
				File file = new File(Util.getSavePhotoPath(fav_id));
				// isDirectory adds nothing beyond exists here; a cached file of zero length counts
				// as absent and is fetched again.
				if (file.exists() || file.isDirectory()){
					if(file.length() != 0){
						imageview_weibo_desc_smallImage.setImageDrawable(Drawable.createFromPath(file.toString()));
					}else{
						Drawable drawable = asyncImageLoader.loadDrawable(this,small_image, fav_id, new AsyncImageLoaderSns.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								imageview_weibo_desc_smallImage.setImageDrawable(imageDrawable);
							}
						});
						// A non-null return is shown at once; on null, the pic_bg placeholder
						// stays until imageLoaded replaces it.
						if(drawable == null){
							imageview_weibo_desc_smallImage.setImageResource(R.drawable.pic_bg);
						}else{
							imageview_weibo_desc_smallImage.setImageDrawable(drawable);
						}
					}
				}else{
					// No cached file: same loader path and placeholder rule as above.
					Drawable drawable = asyncImageLoader.loadDrawable(this,small_image, fav_id, new AsyncImageLoaderSns.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							imageview_weibo_desc_smallImage.setImageDrawable(imageDrawable);
						}
					});
					if(drawable == null){
						imageview_weibo_desc_smallImage.setImageResource(R.drawable.pic_bg);
					}else{
						imageview_weibo_desc_smallImage.setImageDrawable(drawable);
					}
				}	
			} else {
				imageview_weibo_desc_smallImage.setVisibility(View.GONE);

			}
			// Defaults to 0 when the extra is missing.
			from = b.getInt("from",0);
			if(from == 0){
				// Must be present when from is 0, because its weiboOther field is read right away.
				weibo = (Weibo) b.getSerializable("weibo");
				weiboOther = weibo.weiboOther;
				if(weiboOther != null){
					linear_other.setVisibility(View.VISIBLE);
					text_weibo_desc_other.setText("@"+weiboOther.name+":"+ weiboOther.content);
					text_weibo_desc_other.setTextColor(Color.parseColor(cellStyle.getOtherContentColor()));
					
					imageUrl = weiboOther.image; 
										
					// A quoted post without an image hides its picture view, while its text stays
					// visible.
					if (imageUrl != null && !"".equals(imageUrl)) {
						// Cached under the quoted post's own id, "n_" plus its aid, as fav_id is
						// for the small image above.
						File file = new File(Util.getSavePhotoPath("n_" + weiboOther.aid));
						if (file.exists() || file.isDirectory()){
							if(file.length() != 0){
								imageview_weibo_desc_other.setImageDrawable(Drawable.createFromPath(file.toString()));
							}else{
								imageview_weibo_desc_other.setVisibility(View.VISIBLE);
								Drawable drawable = asyncImageLoader.loadDrawable(this,imageUrl, "n_" + weiboOther.aid, new AsyncImageLoaderSns.ImageCallback() {
									@Override
									public void imageLoaded(Drawable imageDrawable, String imageUrl) {
										imageview_weibo_desc_other.setImageDrawable(imageDrawable);
									}
								});
								if(drawable == null){
									imageview_weibo_desc_other.setImageResource(R.drawable.pic_bg);
								}else{
									imageview_weibo_desc_other.setImageDrawable(drawable);
								}
							}
						}else{
							imageview_weibo_desc_other.setVisibility(View.VISIBLE);
							Drawable drawable = asyncImageLoader.loadDrawable(this,imageUrl, "n_" + weiboOther.aid, new AsyncImageLoaderSns.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, String imageUrl) {
									imageview_weibo_desc_other.setImageDrawable(imageDrawable);
								}
							});
							if(drawable == null){
								imageview_weibo_desc_other.setImageResource(R.drawable.pic_bg);
							}else{
								imageview_weibo_desc_other.setImageDrawable(drawable);
							}
						}
					}else{
						imageview_weibo_desc_other.setVisibility(View.GONE);
					}
				}else{
					linear_other.setVisibility(View.GONE);
				}
				// Button labels come straight from the post's rt and comnum fields.
				btnRedirect.setText(weibo.rt);
				btnComment.setText(weibo.comnum);
			}else {
				// Non-zero from means no Weibo object, so the quote, the forward button and both
				// comment buttons are hidden.
				linear_other.setVisibility(View.GONE);
				btnComment.setVisibility(View.GONE);
				btnRedirect.setVisibility(View.GONE);
				btn_comment.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Looks up this layout's views; btn_comment is used elsewhere in this class but is not looked
	 * up here.
	 */
	private void findViews() {
		btnComment = (Button) findViewById(R.id.btn_weibo_desc_comment);
		btnRedirect = (Button) findViewById(R.id.btn_weibo_desc_redirect);
		text_weibo_desc_title = (TextView) findViewById(R.id.weibo_desc_title);
		text_weibo_desc_content = (TextView) findViewById(R.id.weibo_desc_content);
		text_weibo_desc_time = (TextView) findViewById(R.id.weibo_desc_time);
		imageview_weibo_desc_icon = (ImageView) findViewById(R.id.imageview_weibo_desc_icon);
		imageview_weibo_desc_smallImage = (ImageView) findViewById(R.id.imageview_weibo_desc_small_image);
		linear_other = (LinearLayout) findViewById(R.id.linear_weibodesc_other);
		text_weibo_desc_other = (TextView) findViewById(R.id.textview_weibodesc_other);
		imageview_weibo_desc_other = (ImageView) findViewById(R.id.imageview_weibodesc_other);
		linear_forword_comment = (LinearLayout) findViewById(R.id.weibo_desc_forword_comment);
	}

	private void setListeners() {
		btnComment.setOnClickListener(button);
		btn_comment.setOnClickListener(button);
		btnRedirect.setOnClickListener(button);
		imageview_weibo_desc_smallImage.setOnClickListener(button);
		imageview_weibo_desc_other.setOnClickListener(button);
	}

	/**
	 * Shared by every view wired in setListeners. When API.checkNet fails, nothing happens. Sina
	 * and QQ reach the same screens and differ only in which account check and bind call runs.
	 */
	private View.OnClickListener button = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(API.checkNet(WeiboDesc.this)){
				switch (v.getId()) {
				// Opens the comment editor through commentSina for both Sina and QQ once the
				// account check passes.
				case R.id.btn_desc_comment:
					switch (snsType) {
					case DataSet.SNS_SINA:
						if(isHaveSinaStr()){
							commentSina();
						}else{
							bindSina();
						}
						break;
					case DataSet.SNS_QQ:
						if(isHaveQQStr()){
							commentSina();
						}else{
							bindQQ();
						}
						break;
					}
					break;
				case R.id.imageview_weibo_desc_small_image:
					showImage();
					break;
					
				case R.id.imageview_weibodesc_other:
					showImageOther();
					break;
				// Forwarding reuses the share flow with descContent.
				case R.id.btn_weibo_desc_redirect:
					switch (snsType) {
					case DataSet.SNS_SINA:
						shareSina2(descContent);
						break;
					case DataSet.SNS_QQ:
						shareQQ2(descContent);
						break;
					}
					break;
				// Opens the comment list, or binding if no account is stored.
				case R.id.btn_weibo_desc_comment:
					switch (snsType) {
					case DataSet.SNS_SINA:
						if(isHaveSinaStr()){
							showListCommentSina();
						}else{
							bindSina();
						}
						break;
					case DataSet.SNS_QQ:
						if(isHaveQQStr()){
							showListCommentSina();
						}else{
							bindQQ();
						}
						break;
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Fetches url over HTTP on the calling thread and decodes the body into a Bitmap. Any
	 * exception is printed and null is returned, which also happens when the stream is not a
	 * decodable image.
	 */
	public Bitmap returnBitMap(String url) {
		Bitmap bitmap = null;
			try {
				URL myFileUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				InputStream is = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		return bitmap;
	}
	
	/**
	 * Opens the zoom viewer with the full-size big_image URL under the weibo type.
	 */
	protected void showImage() {
		Intent in = new Intent(WeiboDesc.this,ImageViewZoomActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", DataSet.TYPE_WEIBO);
		bundle.putString("url", big_image);
		// Each image viewer passes its own post's name: fav_id here, the quoted post's below.
		bundle.putString("name",fav_id + ".jpg");
		in.putExtras(bundle);
		startActivity(in);
	}
	
	/**
	 * Reads weiboOther, which init sets only when from is 0 and the post quotes another.
	 */
	protected void showImageOther() {
		Intent in = new Intent(WeiboDesc.this,ImageViewZoomActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("type", DataSet.TYPE_WEIBO);
		bundle.putString("url", weiboOther.bigimage);
		bundle.putString("name","n_" + weiboOther.aid + ".jpg");
		in.putExtras(bundle);
		startActivity(in);
	}
	
	/**
	 * Passes the post together with modId and mod to the comment list.
	 */
	protected void showListCommentSina() {
		Intent in = new Intent(WeiboDesc.this,ShowListCommentActivity.class);
		Bundle b= new Bundle();
		b.putSerializable("weibo", weibo);
		b.putInt("mod_id", modId);
		b.putSerializable("mod", mod);
		in.putExtras(b);
		startActivity(in);
	}

	/**
	 * Passes the post and the fixed action string accountPubComments.
	 */
	protected void commentSina() {
		Intent in = new Intent(WeiboDesc.this, CommentSinaActivity.class);
		Bundle b= new Bundle();
		b.putSerializable("weibo", weibo);
		b.putString("action", "accountPubComments");
		in.putExtras(b);
		startActivity(in);
	}

	/**
	 * Paired with the MobclickAgent.onResume call below.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the rounded avatar before the base teardown; the isRecycled check keeps it from
		// being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
		super.onDestroy();
	}


}
