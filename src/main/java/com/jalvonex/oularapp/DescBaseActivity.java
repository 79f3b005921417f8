/*
 * Base activity for detail screens. onCreate inflates the shared descbase layout, binds its views,
 * copies the intent extras into public fields that subclasses read, and then registers click
 * handlers. One shared listener handles the bottom bar: back finishes the screen, collect saves a
 * favourite, comment opens a publish screen through API, and share opens a half-screen popup of
 * network buttons. Each share checks the account binding of the user reloaded in onResume and
 * sends an unbound user to binding instead. Subclasses add their own body with addContentView
 * after this onCreate has run.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.account.AccountSys;
import com.jalvonex.oularapp.account.UserInfo;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataFav;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.javabean.Data;
import com.jalvonex.oularapp.javabean.Fav;
import com.jalvonex.oularapp.javabean.Movie;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.lib.AppCustom;
import com.jalvonex.oularapp.lib.AppModule;

import java.util.ArrayList;

import org.apache.http.HttpResponse;

/**
 * 详细页面基类
 */
public class DescBaseActivity extends Activity {

	/**
	 * Filled in init through getBundle, so each of these strings is "" rather than null when its
	 * extra is absent.
	 */
	public String title;
	public String content;
	public String url;
	public String shareUrl;
	public String icon;
	public String left;
	public String right;
	public String small_image;
	public String middle_image;
	public String big_image;
	public String other;
	public String beitai;
	/**
	 * Reloaded in every onResume, so binding checks see a binding made on another screen.
	 */
	UserInfo user;

	public int id;
	public int type;
	public String appId;
	/**
	 * Any non-zero value makes the collect button show the already-favourited message instead of
	 * saving.
	 */
	public int from =0;
	public String fav_id;
	public Book book;
	public Movie movie;
	public Travel travel;
	public String idtype;
	/**
	 * Assigned only when the comment button is tapped, from the bean or data list that matches
	 * idtype.
	 */
	public String comment_id;
	public LinearLayout linear_center;
	public Button btn_right;
	public Bitmap bitmap;
	public RelativeLayout descbase_relative;
	public RelativeLayout descbase_title_bar;
	public FrameLayout frame_Bottom;
	public Button btn_back;
	public Button btn_share;
	public Button btn_fav;
	public Button btn_comment;
	public TextView text_title;
	public ImageButton btn_title_right;
	public String shareName;
	/**
	 * Module whose numeric id equals modId, or null when no module matches.
	 */
	public AppModule mod;
	public DataAccess dataAccess;
	AccountSys account;
	public Button cancel;
	private Bundle bundle;
	/**
	 * Scratch flag for fav(): set while scanning the favourite list and cleared again before fav()
	 * returns.
	 */
	public boolean isFav = false;
	/**
	 * Stays true after a duplicate is found and is cleared only by the next fav() call that saves.
	 */
	public boolean isAddFav = false;
	public int modId;
	
	/**
	 * Popup content inflated once in findViews and reused by every PopupWindow built for sharing.
	 */
	View myView;
	public Button shareQq;
	public Button shareSina;
	public Button shareRr;

	/**
	 * Appends the given layout to Linear_content, so it must be called after onCreate has set the
	 * content view. Each call adds another child, and inflating with a null parent drops the root
	 * layout params from the resource.
	 */
	public void addContentView(int ViewResId) {
		LinearLayout ViewContent = (LinearLayout) findViewById(R.id.Linear_content);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(ViewResId, null);
		ViewContent.addView(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the layout must be set before findViews, and dataAccess must exist
		// before init reads appId and play_mode. findViews must also run before init, which sets
		// the background and button visibility.
		MobclickAgent.onError(this);
		setContentView(R.layout.descbase);
		dataAccess = new DataAccess(this);
		findViews();
		init();
		account = AccountSys.getInstance(this);
		setListeners();
		
	}

	private void findViews() {
		linear_center = (LinearLayout) findViewById(R.id.Linear_content);
		btn_right = (Button) findViewById(R.id.btn_title_right_text);
		descbase_relative = (RelativeLayout) findViewById(R.id.descbase_relative);
		descbase_title_bar = (RelativeLayout) findViewById(R.id.desc_title_bar);
		frame_Bottom = (FrameLayout) findViewById(R.id.rl_score);
		btn_back = (Button) findViewById(R.id.btn_desc_back);
		btn_share = (Button) findViewById(R.id.btn_desc_share);
		btn_fav = (Button) findViewById(R.id.btn_desc_collect);
		btn_comment = (Button) findViewById(R.id.btn_desc_comment);
		text_title = (TextView) findViewById(R.id.textview_descbase_title);
		btn_title_right = (ImageButton) findViewById(R.id.btn_title_right);
		myView = getLayoutInflater().inflate(R.layout.popshare, null);
		shareQq = (Button) myView.findViewById(R.id.share_qq);
		shareSina = (Button) myView.findViewById(R.id.share_sina);
		shareRr = (Button) myView.findViewById(R.id.share_rr);
		// With the Renren button hidden, shareRR can only run if a subclass makes the button
		// visible again.
		shareRr.setVisibility(View.GONE);
	}

	private void setListeners() {
		btn_back.setOnClickListener(button);
		btn_share.setOnClickListener(button);
		btn_fav.setOnClickListener(button);
		btn_comment.setOnClickListener(button);
		
		// Each network button shares, then dismisses the popup and resets both flags so the next
		// share tap can build a new popup.
		shareSina.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareSina();
				pw.dismiss();
				isOne = true;
				isPop = false;
			}
		});
		
		shareQq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareQQ();
				pw.dismiss();
				isOne = true;
				isPop = false;
			}
		});
		
		shareRr.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				shareRR();
				pw.dismiss();
				isOne = true;
				isPop = false;
			}
		});
		
	}
	
	
	private void bind(int bindSns){
		API.bind(this, type, bindSns);
	}
	
	protected boolean hasLogin(){
		return dataAccess.getBoolean("hasLogin");
	}
	private void share(String sns) {
		API.share(this, sns, type, shareName, shareUrl);
	}
	
	/**
	 * Requires an intent that carries extras, because the result of getExtras is used directly.
	 * Numeric extras default to 0.
	 */
	private void init() {
		bundle = this.getIntent().getExtras();
		appId = dataAccess.getString("appId");
		id = bundle.getInt("id", 0);
		from = bundle.getInt("from", 0);
		idtype = bundle.getString("idtype");
		type = bundle.getInt("type", 0);
		fav_id = getBundle("fav_id");
		title = getBundle("title");
		content = getBundle("content");
		url = getBundle("url");
		icon = getBundle("icon");
		left = getBundle("left");
		right = getBundle("right");
		small_image = getBundle("small_image");
		middle_image = getBundle("middle_image");
		big_image = getBundle("big_image"); 
		other = getBundle("other");
		beitai = getBundle("beitai");
		modId = bundle.getInt("modId", 0);
		mod = getMod(modId);
		// Sharing defaults to the plain title and url. The bean-based types below replace both
		// with values from the bean.
		shareName = title;
		shareUrl = url;
		descbase_relative.setBackgroundResource(R.drawable.bg);
		// TYPE_BOOK and TYPE_MOVIE require a Serializable "bean" extra and dereference it unchecked.
		// TYPE_TRAVEL tolerates a missing bean and keeps the intent's url.
		switch (type) {
		case DataSet.TYPE_VIDEO:
			btn_comment.setVisibility(View.VISIBLE);
			break;
		case DataSet.TYPE_MUSIC:
			btn_comment.setVisibility(View.VISIBLE);
			btn_title_right.setVisibility(View.VISIBLE);
			// A stored mode that matches none of the three LOOP constants, including the default 0
			// unless a constant equals it, leaves the icon the layout already has.
			int play_mode = dataAccess.getInt("play_mode", 0);
			switch(play_mode){
			case DataSet.LOOP_ONE:
				btn_title_right.setImageResource(R.drawable.play_loop_spec);
				break;
			case DataSet.LOOP_ALL:
				btn_title_right.setImageResource(R.drawable.play_loop_sel);
				break;
			case DataSet.LOOP_RANDOM:
				btn_title_right.setImageResource(R.drawable.play_random_sel);
				break;
			}
			
			break;
		case DataSet.TYPE_BOOK:
			btn_comment.setVisibility(View.VISIBLE);
			book = (Book)bundle.getSerializable("bean");
			title = book.name;
			url = book.alternate;
			shareName = title;
			shareUrl = url;
			break;
		case DataSet.TYPE_MOVIE:
			btn_comment.setVisibility(View.VISIBLE);
			movie= (Movie)bundle.getSerializable("bean");
			title = movie.name;
			url = movie.alternate;
			shareName = title;
			shareUrl = url;
			break;
		case DataSet.TYPE_TRAVEL:
			btn_comment.setVisibility(View.VISIBLE);
			travel = (Travel)bundle.getSerializable("bean");
			if(travel!=null){
				title = travel.title;
				shareName = title;
			}
			break;
		case DataSet.TYPE_WEIBO:
			btn_comment.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	PopupWindow pw;
	public boolean isPop = false;
	
	/**
	 * A single listener for the bottom-bar buttons that dispatches on the clicked view's id.
	 * Unknown ids do nothing.
	 */
	private OnClickListener button = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_desc_back:
				DescBaseActivity.this.finish();
				break;
			case R.id.btn_desc_collect:
				// Saving happens only when the screen was not opened with a non-zero from and the
				// network check passes.
				if(from == 0){
					if (API.checkNet(DescBaseActivity.this)) {
						fav();
					} else {
						DT.openDialog(DescBaseActivity.this, getResources().getString(
								R.string.no_net));
					}
				}else{
					DT.openDialog(DescBaseActivity.this, getResources().getString(
							R.string.fav_had));
				}
				
				break;
				
			case R.id.btn_desc_comment:
				if (API.checkNet(DescBaseActivity.this)) {
					// For audio, id is used as an index into Data.dataArray. The book, movie and
					// activity branches read the bean stored by init. Any other idtype posts
					// whatever comment_id already holds.
					if ("audioid".equals(idtype)) {
						comment_id = Data.dataArray.get(id).getAudioid();
					} else if ("videoid".equals(idtype)) {
						// video comments keep the current comment_id
					} else if("bookid".equals(idtype)){
						comment_id = book.bookid + "";
					}else if("movieid".equals(idtype)){
						comment_id = movie.movieid + "";
					}else if("activityid".equals(idtype)){
						comment_id = travel.aid + "";
					}
					API.publishComment(DescBaseActivity.this,comment_id, idtype, modId);
				} else {
					DT.openDialog(DescBaseActivity.this, getResources().getString(
							R.string.no_net));
				}
				break;
			case R.id.btn_desc_share:
				if (API.checkNet(DescBaseActivity.this)) {
					// isPop is set even when a popup is already open, because isOne alone decides
					// whether a new one is built.
					isPop = true;
					// isOne stops a second popup from being stacked on an open one. The popup's
					// buttons, the back key and onResume set it back to true.
					if(isOne){
						isOne = false;
						// The popup spans the full screen width and half its height. For example,
						// a 1080x1920 display gives a 1080x960 window anchored below frame_Bottom.
						DisplayMetrics metric = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metric);
						int width = metric.widthPixels; // 屏幕宽度（像素）
			
						int height = metric.heightPixels; // 屏幕高度（像素）
		
						// The cancel button's listener is attached again each time, so it always
						// refers to the pw that was just created.
						cancel = (Button)myView.findViewById(R.id.share_cancel);
						
						
						pw = new PopupWindow(myView,width,height/2);
						pw.showAsDropDown(frame_Bottom);
						cancel.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								pw.dismiss();
								isOne = true;
								isPop = false;
							}
						});
					}
					
				} else {
					DT.openDialog(DescBaseActivity.this, getResources().getString(
							R.string.no_net));
				}
				break;
			default:break;
			
			}
		}
	};
	
	/**
	 * Turns a missing or null string extra into "", so the fields set from it are never null.
	 */
	private String getBundle(String str) {
		return bundle.getString(str) == null ? "" : bundle.getString(str);
	}
	/**
	 * Scans DataFav.FavList for an entry whose fav_id equals this screen's fav_id and skips
	 * entries with a null id. Any match shows the already-favourited dialog; otherwise the item is
	 * saved through API.fav.
	 */
	public void fav() {
		for (Fav f : DataFav.FavList) {
			if (f.fav_id != null && f.fav_id.equals(fav_id)) {
				isFav = true;
				isAddFav = true;
			}
		}
		if (isFav) {
			DT.openDialog(DescBaseActivity.this, getResources().getString(R.string.fav_had));
			isFav = false;
			return;
		} else {
			isAddFav = false;
			isFav = false;
			// Sends every descriptive field, and the success dialog follows the call directly.
			API.fav(this, fav_id, id, type, modId, title, left, right, content, url, icon,  
			small_image, middle_image, big_image, other, beitai);
			DT.openDialog(DescBaseActivity.this, getResources().getString(R.string.fav_success));
		}
	}

	/**
	 * Back first closes an open share popup, and otherwise finishes the activity. The method
	 * returns false for every key, including back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isPop){
				pw.dismiss();
				isOne = true;
				isPop = false;
			}else{
				finish();
			}
		}
		return false;
	}
	public boolean isOne = true;
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting isOne here lets a share tap after returning to the screen build a popup again.
		isOne = true;
		user = account.getDefaultUserLocal();
	}
	public   void shareSina(){
		if(account.isBindSina(user)){
			// When app_sns_type is unset it counts as "sina". TYPE_WEIBO then goes through
			// ShareSnsActivity with "other" as the aid, and everything else uses the generic API
			// share.
			if(type ==DataSet.TYPE_WEIBO&&"sina".equals(dataAccess.getString("app_sns_type", "sina"))){
				Intent i = new Intent(this,ShareSnsActivity.class);
				i.putExtra("text", "转发@"+shareName+" ...");
				i.putExtra("type", DataSet.TYPE_WEIBO);
				i.putExtra("aid", other);
				startActivity(i);
			}else{
				share("sinaupdate");
			}
		}else{
			// The same code bindSina() uses. An unbound user is sent to binding instead of
			// sharing.
			bind(DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
		}
	}
	public   void shareQQ(){
		if(account.isBindQQ(user)){
			// The ShareSnsActivity route needs app_sns_type to be "qq". When the setting is unset
			// it reads as "sina", so QQ falls through to the generic share.
			if(type ==DataSet.TYPE_WEIBO&&"qq".equals(dataAccess.getString("app_sns_type", "sina"))){
				Intent i = new Intent(this,ShareSnsActivity.class);
				i.putExtra("text", "转发@"+shareName+" ...");
				i.putExtra("type", DataSet.TYPE_WEIBO);
				i.putExtra("aid", other);
				startActivity(i);
			}else{
				share("qqupdate");
			}
		}else{
			bind(DataSet.SHARE_LOGIN_RESULT_CODE_QZONE);
		}
	}
	/**
	 * Renren has no ShareSnsActivity branch and always uses the generic share once the account is
	 * bound.
	 */
	private   void shareRR(){
		if(account.isBindRR(user)){
			share("rrupdate");
		}else{
			bind(DataSet.SHARE_LOGIN_RESULT_CODE_RENREN);
		}
	}
	
	/**
	 * Public wrappers so subclasses can start binding without going through a share.
	 */
	public void bindSina(){
		bind(DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
	}
	public void bindQQ(){
		bind(DataSet.SHARE_LOGIN_RESULT_CODE_QZONE);
	}
	/**
	 * Each answer uses the user loaded in the last onResume, not a fresh lookup.
	 */
	public boolean isHaveSinaStr(){
		return account.isBindSina(user);
	}
	public boolean isHaveQQStr(){
		return account.isBindQQ(user);
	}
	
	HttpResponse httpResponse =null;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees a bitmap a subclass stored in the field, and skips one that is already recycled.
		if(bitmap!=null&&!bitmap.isRecycled()){
			bitmap.recycle();
		}
	}
	/**
	 * Works like shareSina, but the text is fixed and desContent is passed on as desc_content.
	 */
	public void shareSina2(String desContent){
		if(account.isBindSina(user)){
			if(type ==DataSet.TYPE_WEIBO&&"sina".equals(dataAccess.getString("app_sns_type", "sina"))){
				Intent i = new Intent(this,ShareSnsActivity.class);
				i.putExtra("text", "转发微博");
				i.putExtra("type", DataSet.TYPE_WEIBO);
				i.putExtra("aid", other);
				i.putExtra("desc_content", desContent);
				startActivity(i);
			}else{
				share("sinaupdate");
			}
		}else{
			bind(DataSet.SHARE_LOGIN_RESULT_CODE_SINA);
		}
	}
	public   void shareQQ2(String descContent){
		// Unlike shareQQ, this decides binding from the stored "qqupdate" string: a missing or
		// empty value goes to binding.
		if(dataAccess.getString("qqupdate","").equals("")){
			bind(DataSet.SHARE_LOGIN_RESULT_CODE_QZONE);
		}else{
			if(type ==DataSet.TYPE_WEIBO&&"qq".equals(dataAccess.getString("app_sns_type", "sina"))){
				Intent i = new Intent(this,ShareSnsActivity.class);
				i.putExtra("text", "转发@"+shareName+" ...");
				i.putExtra("type", DataSet.TYPE_WEIBO);
				i.putExtra("desc_content", descContent);
				i.putExtra("aid", other);
				startActivity(i);
			}else{
				share("qqupdate");
			}
		}
	}
	
	/**
	 * Linear scan of the application's modules, where the first one whose parsed id equals id
	 * wins. A non-numeric module id throws NumberFormatException, and the method returns null when
	 * nothing matches.
	 */
	public AppModule getMod(int id) {
		AppModule mod = null;
		ArrayList<AppModule> mods = ((AppCustom) getApplication()).getModules();
		for (AppModule m : mods) {
			if (Integer.parseInt(m.getId()) == id) {
				mod = m;
				break;
			}
		}
		return mod;
	}
}
