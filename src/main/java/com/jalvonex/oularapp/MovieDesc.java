/*
 * Shows the details of one movie passed in as the Serializable "bean" extra. onCreate binds the
 * views, fills the text, rating and thumbnail from that Movie, then runs LoadMovieTask. That task
 * fetches the first page of comments and the large image off the main thread and binds the comment
 * list when done. After the task has finished once, each onResume refetches the comments on a
 * plain thread and passes the result to handler, which rebinds the list on the main thread.
 * Tapping the thumbnail opens a full-screen popup of the large image, and the SelectView tabs
 * switch between the summary and the comments.
 */
package com.jalvonex.oularapp;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.adapter.ListCommentAdapter;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.Utility;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.Movie;
import com.jalvonex.oularapp.views.SelectView;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class MovieDesc extends DescBaseActivity {

	private TextView text_director;

	private TextView text_writer;

	private TextView text_cast; // 演员信息

	private TextView text_country; // 地区

	private TextView text_language; // 语言

	private TextView text_pubdate; // 上映时间

	private TextView text_movietype;

	private TextView text_rating; // 评分

	private TextView text_desc; // 简介

	private RatingBar ratingBar;

	private ImageView image_ablum, BigView;

	private ListView list_comment; // 评论列表

	private ArrayList<CommentBean> listComment;
	private PopupWindow popupWindow;

	private Movie movie;

	/**
	 * Stays false until LoadMovieTask completes, so the onResume that directly follows onCreate
	 * does not start a second comment load.
	 */
	private boolean isReturn = false;

	private AsyncImageLoaderPhoto asyncImageLoader;

	/**
	 * Large image set by LoadMovieTask in the background; the popup uses it as the image
	 * background.
	 */
	private Drawable back_drawable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.moviedesc);
		movie = (Movie) getIntent().getSerializableExtra("bean");
		findViews();
		init();
		setListeners();

		LoadMovieTask mLoadMovieTask = new LoadMovieTask();
		mLoadMovieTask.execute();

	}

	/**
	 * 初始化控件
	 */
	private void findViews() {

		asyncImageLoader = new AsyncImageLoaderPhoto();

		// 导演
		text_director = (TextView) findViewById(R.id.textview_moviedesc_director);

		// 编剧
		text_writer = (TextView) findViewById(R.id.textview_moviedesc_writer);

		// 演员信息
		text_cast = (TextView) findViewById(R.id.textview_moviedesc_cast);

		// 地区
		text_country = (TextView) findViewById(R.id.textview_moviedesc_country);

		// 语言
		text_language = (TextView) findViewById(R.id.textview_moviedesc_language);

		// 上映时间
		text_pubdate = (TextView) findViewById(R.id.textview_moviedesc_pubdate);

		// 电影类型
		text_movietype = (TextView) findViewById(R.id.textview_moviedesc_movietype);

		// 电影简介
		text_desc = (TextView) findViewById(R.id.textview_desc_look);

		// 电影评分
		text_rating = (TextView) findViewById(R.id.textview_desc_rating);

		// 电影小图
		image_ablum = (ImageView) findViewById(R.id.imageview_desc_small);

		ratingBar = (RatingBar) findViewById(R.id.ratingbar_desc);

		// 评论
		list_comment = (ListView) findViewById(R.id.listview_desc_comment);

		// Comments start hidden; the SelectView right tab shows them and hides the summary, and
		// the left tab does the reverse.
		list_comment.setVisibility(View.GONE);
		new SelectView(MovieDesc.this, getResources().getString(R.string.movie_desc), getResources().getString(R.string.desc_comment), new SelectView.mSelectView() {
			@Override
			public void rightClicked(TextView tvRight) {
				list_comment.setVisibility(View.VISIBLE);
				text_desc.setVisibility(View.GONE);
			}

			@Override
			public void leftClicked(TextView tvLeft) {
				list_comment.setVisibility(View.GONE);
				text_desc.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * 初始化控件信息
	 */
	private void init() {
		text_title.setText(movie.name);
		text_director.setText(getResources().getString(R.string.movie_direcotr) + movie.director);
		text_writer.setText(getResources().getString(R.string.movie_writer) + movie.writer);
		text_cast.setText(getResources().getString(R.string.movie_cast) + movie.cast);
		text_country.setText(getResources().getString(R.string.movie_country) + movie.country);
		text_language.setText(getResources().getString(R.string.movie_language) + movie.language);
		text_pubdate.setText(getResources().getString(R.string.movie_pubdate) + movie.pubdate);
		text_movietype.setText(getResources().getString(R.string.movie_movietype) + movie.movietype);
		// movie.rating must be a numeric string, or parseFloat throws; it is halved for the bar,
		// so "8.6" shows 4.3 stars while the text keeps "(8.6)".
		ratingBar.setRating(Float.parseFloat(movie.rating) / 2);
		text_rating.setText("(" + movie.rating + ")");
		text_desc.setText(movie.summary);

		// loadDrawable returns a cached drawable right away when it has one; otherwise it returns
		// null and the callback sets the image later, so the placeholder is shown meanwhile.
		Drawable cachedImage = asyncImageLoader.loadDrawable(MovieDesc.this, movie.image, new AsyncImageLoaderPhoto.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				image_ablum.setImageDrawable(imageDrawable);
			}
		});
		if (cachedImage == null) {
			image_ablum.setImageResource(R.drawable.pic_bg);
		} else {
			image_ablum.setImageDrawable(cachedImage);
		}

	}

	/**
	 * 设置监听
	 */
	private void setListeners() {
		image_ablum.setOnClickListener(button);

	}

	/**
	 * 各种事件方法
	 */
	private View.OnClickListener button = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The listener is attached only to the thumbnail, so this is the only case handled.
			case R.id.imageview_desc_small:
				openPopupwin();
				break;
			}
		}
	};

	private void openPopupwin() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.gridview_pop, null, true);
		BigView = (ImageView) menuView.findViewById(R.id.view_bigphoto);
		// Until LoadMovieTask has set back_drawable it is null, and the popup then opens without
		// an image.
		BigView.setBackgroundDrawable(back_drawable);
		BigView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// Focusable and full screen; tapping the image dismisses it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
		// A non-null background lets a PopupWindow close on back press or an outside touch.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		popupWindow.showAtLocation((View) findViewById(R.id.linearLayout_desc), Gravity.CENTER, 0, 0);
		popupWindow.update();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// 返回页面时重新加载评论
		if (isReturn) {

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Repeats the request made in LoadMovieTask, again for page 1 only, so
					// comments posted from another screen show up on return.
					listComment = SAXMain.readcomment(dataAccess.getString("COMMENTLIST_URL") + idtype + "&page=1&id=" + movie.movieid + "&appModuleId=" + modId);
					// Views may only be touched on the main thread, so the worker just signals
					// handler, which then reads listComment.
					handler.sendEmptyMessage(0);
				}
			}).start();

		}

	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there; the message
	 * content is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			list_comment.setAdapter(new ListCommentAdapter(MovieDesc.this, listComment, mod.getStyle().getCellStyle()));
			Utility.setListViewHeightBasedOnChildren(list_comment);
		}
	};

	/**
	 * 从网络加载图片
	 * 
	 * @param url
	 * @return 加载的图片
	 */
	public static Drawable loadImageFromUrl(String url) {
		// Does blocking network I/O, so it must be called off the main thread, as LoadMovieTask
		// does.
		URL m;
		InputStream i = null;
		try {
			m = new URL(url);
			i = (InputStream) m.getContent();
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		return d;
	}

	class LoadMovieTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(MovieDesc.this);
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Both fields are written here on the worker thread and read only after completion, in
			// onPostExecute or when the popup opens.
			listComment = SAXMain.readcomment(dataAccess.getString("COMMENTLIST_URL") + idtype + "&page=1&id=" + movie.movieid + "&appModuleId=" + modId);
			back_drawable = loadImageFromUrl(movie.bimage);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);
			// Set before the first bind, so every later onResume reloads the comments.
			isReturn = true;
			AppProgressDialog.cancel();
			list_comment.setAdapter(new ListCommentAdapter(MovieDesc.this, listComment, mod.getStyle().getCellStyle()));
			Utility.setListViewHeightBasedOnChildren(list_comment);

		}
	}

}
