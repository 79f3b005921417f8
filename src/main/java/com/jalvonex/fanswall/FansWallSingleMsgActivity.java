/*
 * Shows one fan-wall message passed in as the "fansmessage" extra, with its author, text, time,
 * avatar and optional image, and lists its comments below it. singlemsgTask reads the comments
 * from the SHOW_FANS_COMMENT URL on a worker thread and rebuilds the list adapter each time it
 * finishes. The title-right button opens FansWallCommentActivity to comment on the message.
 * Tapping a comment opens the same activity in reply mode with that comment's id and author. The
 * comment list reloads on every resume, so new comments appear on return.
 */
package com.jalvonex.fanswall;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.DescBaseActivity;
import com.jalvonex.oularapp.ImageViewZoomActivity;
import com.jalvonex.oularapp.adapter.FansCommentAdapter;
import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class FansWallSingleMsgActivity extends DescBaseActivity {

	/**
	 * Read from the extras in onCreate, which assumes the caller supplied them.
	 */
	private FansWallMessage singlemessage;
	private String id;
	private	ListView listview;
	
	private TextView textview_message,textview_username,textview_time;
	private ImageView imageview_headphoto,msgImage;
	private Button btn_title_left;
	private ProgressBar pBar;
	private int modId;
	private RelativeLayout fanswall_signlemsg_info;
	
	private String weiboId = null;
	private String url = null;
	/**
	 * Replaced as a whole by each successful read; the adapter and the item click read it on the
	 * main thread.
	 */
	private ArrayList<CommentBean> comments = new ArrayList<CommentBean>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.fanswall_singlemsg_activity);
		
		//接收传过来的数据。
		Bundle bundle = getIntent().getExtras();
		singlemessage = (FansWallMessage) bundle.getSerializable("fansmessage");
		modId = bundle.getInt("modId");
		
		// Views must be looked up before initDatas fills them; btn_title_right, text_title,
		// frame_Bottom, mod and dataAccess come from DescBaseActivity.
		findViews();
		initDatas();
		
		id = singlemessage.mid;
		// With modId 7 and message id 42 this gives SHOW_FANS_COMMENT + "&appModuleId=7&id=42".
		url = dataAccess.getString("SHOW_FANS_COMMENT") + "&appModuleId="+modId + "&id=" +id;
		pBar = (ProgressBar) findViewById(R.id.singlemsg_loading);
		listview = (ListView) findViewById(R.id.singlemsg_comment_list);
		// pBar and listview must be set before execute, because onPreExecute runs at once on the
		// calling thread.
		singlemsgTask task = new singlemsgTask();
		task.execute();

		initBtn();	
	}
	//按钮跳转到评论的界面
	private void initBtn(){
		// Opens the comment screen in plain comment mode for this message, passing the module id
		// that the comment URL sends as modId.
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(FansWallSingleMsgActivity.this,FansWallCommentActivity.class);
				intent.putExtra("type", DataSet.TYPE_SINGLEMSG_ACTION1);
		    	intent.putExtra("id", id);
		    	intent.putExtra("modId",modId);
		    	startActivity(intent);
			}
		});
	}
	/**
	 * Shows the progress bar, reads in the background, then hides the bar and attaches a fresh
	 * adapter and click listener.
	 */
	class singlemsgTask extends AsyncTask<Void, Void, Void> {
        
        @Override
        protected Void doInBackground(Void... params) {       
        	// A failed read keeps the comments already shown.
        	ArrayList<CommentBean> read = SAXMain.readFansMsgcomment(url);
        	if (read != null)
        		comments = read;
            return null;
        }

        @Override
        protected void onPreExecute() {
        	pBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {
        	
        	pBar.setVisibility(View.GONE);
        	for(CommentBean bean : comments)
        	{
        		
        	}
        	// The adapter styles rows with the module's cell style.
        	FansCommentAdapter adapter = new FansCommentAdapter(FansWallSingleMsgActivity.this,comments,mod.getStyle().getCellStyle());
        	listview.setAdapter(adapter);
        	listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view,
    					int position, long id) {
    				// The tapped comment's id and author are what the reply screen puts in its URL
    				// and "@-author:" prefix.
    				String msgId = comments.get(position).id;
    				String author = comments.get(position).author;
    				handleButton("sinaupdate", DataSet.SHARE_LOGIN_RESULT_CODE_SINA, DataSet.TYPE_SINGLEMSG_ACTION2,msgId,author);
    			}
    		});
        	super.onPostExecute(result);
        }
    }
			
	private void findViews() {
		
		// Reveals the base class's title-right button, which initBtn makes the comment entry
		// point.
		btn_title_right.setVisibility(View.VISIBLE);
		fanswall_signlemsg_info = (RelativeLayout) findViewById(R.id.fanswall_signlemsg_info);
		textview_username = (TextView) findViewById(R.id.fanswall_commentername_tv);
		textview_message = (TextView) findViewById(R.id.fanswall_singlemsg_comment_tv);
		textview_time = (TextView) findViewById(R.id.fanswall_comment_time_tv);
		imageview_headphoto = (ImageView) findViewById(R.id.fanswall_commenter_headphoto_iv);
		msgImage = (ImageView) findViewById(R.id.singlemsg_image);
	}
	private void initDatas() {
		// Colours the message block with the module's second cell background colour.
		fanswall_signlemsg_info.setBackgroundColor(Color.parseColor(mod.getStyle().getCellStyle().getBackgroundColor2()));
		//隐藏底部模块
		frame_Bottom.setVisibility(View.GONE);
		text_title.setText("粉丝留言详情");
		btn_title_right.setImageResource(R.drawable.fanswall_title_right);
		textview_username.setText(singlemessage.author);
		textview_message.setText(singlemessage.message);
		textview_time.setText(singlemessage.puttime);
		
		//加载用户头像 
		String imageUrl = singlemessage.icon;
		// Loads the avatar from the local icon file first; if none exists, the async loader gives
		// a cached drawable or null now and calls back later with the downloaded one.
		if(imageUrl != null && !"".equals(imageUrl)){
			Drawable draw = Drawable.createFromPath(API.getLocalIcon(this, imageUrl));
			if(draw != null){
				// All avatars here are rounded with radius 15.
				imageview_headphoto.setImageBitmap(API.getRoundedIcon(draw,15.0F));
			} else {
				AsyncImageLoaderPhoto imageLoader = new AsyncImageLoaderPhoto();
				Drawable cachedImage = imageLoader.loadDrawable(this, imageUrl,
						new AsyncImageLoaderPhoto.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								imageview_headphoto.setImageBitmap(API
										.getRoundedIcon(imageDrawable, 15.0F));
							}
						});
				if (cachedImage == null) {
					// 首次无缓存，设默认图标
					imageview_headphoto.setImageResource(R.drawable.icon);
				} else {
					imageview_headphoto.setImageBitmap(API
							.getRoundedIcon(cachedImage, 15.0F));
				}
			}
		}
		String msgImageUrl = singlemessage.thumblink;
		if(msgImageUrl != null && !"".equals(msgImageUrl))
		{
			// The local copy is named by the part after the last '/', so "a/b/c.jpg" is looked up
			// as STORE + ".images/c.jpg".
			String filePath =dataAccess
					.getString("STORE")
					+ ".images/"
					+ msgImageUrl.substring(msgImageUrl.lastIndexOf("/")+1);
			Drawable draw = Drawable.createFromPath(filePath);
			// The zoom click is set up whether or not the local file exists yet, and always opens
			// the local path.
			picClick(filePath);
			if(draw != null)
			{
				msgImage.setVisibility(View.VISIBLE);
				msgImage.setImageDrawable(draw);
			}
			else {
				AsyncImageLoaderPhoto imageLoader = new AsyncImageLoaderPhoto();
				Drawable cachedImage = imageLoader.loadDrawable(this,msgImageUrl,new AsyncImageLoaderPhoto.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								msgImage.setImageDrawable(imageDrawable);
								msgImage.setVisibility(View.VISIBLE);
							}
				});
				// The image stays hidden until the loader's callback shows it.
				if(cachedImage == null)
				{
					//首次无缓存，设置不可显示
					msgImage.setVisibility(View.GONE);
				}
				else {
					msgImage.setVisibility(View.VISIBLE);
					msgImage.setImageDrawable(cachedImage);
				}
			}
		}
	}
	/**
	 * Opens ImageViewZoomActivity in album type with the file path under "icon".
	 */
	private void picClick(final String path) {
		msgImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent(FansWallSingleMsgActivity.this,ImageViewZoomActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", DataSet.TYPE_ABLUM);
				bundle.putString("icon", path);
				in.putExtras(bundle);
				startActivity(in);
			}
		});
		
	}
	/**
	 * 粉丝墙回复按钮
	 */
	protected void handleButton(String update, int code, int judge, String id,String author) {
		// Branches on judge alone; the reply branch also passes modId and the author to prefix.
		if(judge == DataSet.TYPE_SINGLEMSG_ACTION1){
			Intent intent=new Intent(FansWallSingleMsgActivity.this,FansWallCommentActivity.class);
			intent.putExtra("type", DataSet.TYPE_SINGLEMSG_ACTION1);
	    	intent.putExtra("id", id);
	    	startActivity(intent);
		}
		else if(judge == DataSet.TYPE_SINGLEMSG_ACTION2){
			Intent intent=new Intent(FansWallSingleMsgActivity.this,FansWallCommentActivity.class);
			intent.putExtra("type", DataSet.TYPE_SINGLEMSG_ACTION2);
	    	intent.putExtra("id", id);
	    	intent.putExtra("modId", modId);
	    	intent.putExtra("author", author);
	    	startActivity(intent);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts a fresh load on each resume, including the first right after onCreate, so
		// comments added on the comment screen appear on return.
		singlemsgTask task = new singlemsgTask();
		task.execute();
	}
	
}
