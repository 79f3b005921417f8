/*
 * Shows the details of one Book, which is passed in the intent under "bean". onCreate fills the
 * text fields and rating from that book, then starts LoadBookTask. LoadBookTask fetches the first
 * page of comments and the large cover image off the main thread. A SelectView switches between
 * the summary text and the comment list, which starts hidden. Tapping the small cover opens a
 * full-screen popup with the large image from that task. After the first load has finished, each
 * later onResume fetches the comments again on a plain thread and rebuilds the list through the
 * handler.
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
import android.widget.Button;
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
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.views.SelectView;
import com.jalvonex.sax.SAXMain;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * 图书详细信息界面
 */
public class BookDesc extends DescBaseActivity {
	// 相关的textview
	private AsyncImageLoaderPhoto asyncImageLoader;
	private TextView text_title, text_author, text_publish, text_pubdate,
			text_price;
	private TextView text_desc;
	private TextView text_rating;
	private RatingBar ratingBar;
	private ImageView image_ablum;
	private Button btn_desc_comment, btn_desc_look;
	private Book book;
	private ListView list_comment;
	private ArrayList<CommentBean> listComment;
	private ImageView BigView;
	private PopupWindow popupWindow;
	private Drawable back_drawable;
	/**
	 * Set to true only in LoadBookTask.onPostExecute, so a resume that comes before the first load
	 * finishes does not start a second comment fetch.
	 */
	private boolean isReturn = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		addContentView(R.layout.bookdesc);
		// init and both background loads read fields of book, so they all depend on this extra
		// being present.
		book = (Book) getIntent().getSerializableExtra("bean");
		findViews();
		init();
		setListeners();

		/** 加载评论数据 **/
		new LoadBookTask().execute();

	}

	private void findViews() {
		asyncImageLoader = new AsyncImageLoaderPhoto();

		text_title = (TextView) findViewById(R.id.textview_desc_title);
		text_author = (TextView) findViewById(R.id.textview_desc_author);
		text_publish = (TextView) findViewById(R.id.textview_desc_publish);
		text_pubdate = (TextView) findViewById(R.id.textview_desc_pubdate);
		text_price = (TextView) findViewById(R.id.textview_desc_price);

		text_desc = (TextView) findViewById(R.id.textview_desc_look);
		text_rating = (TextView) findViewById(R.id.textview_desc_rating);
		image_ablum = (ImageView) findViewById(R.id.imageview_desc_small);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar_desc);
		list_comment = (ListView) findViewById(R.id.listview_desc_comment);
		list_comment.setVisibility(View.GONE);

		// The left tab shows the summary and the right tab shows the comments; each callback keeps
		// exactly one of text_desc and list_comment visible.
		SelectView select = new SelectView(this,
				getResources().getString(R.string.book_desc),
				getResources().getString(R.string.desc_comment),
				new SelectView.mSelectView() {
					public void rightClicked(TextView tvRight) {
						list_comment.setVisibility(View.VISIBLE);
						text_desc.setVisibility(View.GONE);
					}

					public void leftClicked(TextView tvLeft) {
						list_comment.setVisibility(View.GONE);
						text_desc.setVisibility(View.VISIBLE);
					}
				});

	}

	private void init() {

		text_title.setText(getResources().getString(R.string.desc_title)
				+ book.name);
		text_author.setText(getResources().getString(R.string.desc_author)
				+ book.author);
		text_publish.setText(getResources().getString(R.string.desc_publish)
				+ book.publisher);
		text_pubdate.setText(getResources().getString(R.string.desc_pubdate)
				+ book.pubdate);
		text_price.setText(getResources().getString(R.string.desc_price)
				+ book.price);

		// The rating string is parsed and halved for the bar, so "8.6" shows 4.3 stars while the
		// raw "(8.6)" appears beside it; text that does not parse as a number throws
		// NumberFormatException here.
		ratingBar.setRating(Float.parseFloat(book.rating) / 2.0f);
		text_rating.setText("(" + book.rating + ")");
		text_desc.setText(book.summary);

		// A non-null return is used at once. When the return is null, the placeholder is shown and
		// the callback puts in the image later, once it has loaded.
		Drawable cachedImage = asyncImageLoader.loadDrawable(this, book.image,
				new AsyncImageLoaderPhoto.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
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
	 * Dispatches by view id, and only the small cover image is given this listener.
	 */
	private View.OnClickListener button = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageview_desc_small:
				openPopupwin();
				break;
			}

		}
	};

	private void setListeners() {
		image_ablum.setOnClickListener(button);
	}

	private void openPopupwin() {

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) layoutInflater.inflate(
				R.layout.gridview_pop, null, true);

		BigView = (ImageView) menuView.findViewById(R.id.view_bigphoto);
		// back_drawable is filled by LoadBookTask, so before that task finishes the popup opens
		// with no background image.
		BigView.setBackgroundDrawable(back_drawable);
		BigView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		// The popup fills the screen and is focusable, and tapping the big image dismisses it.
		popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		// 点击其他空白区域关闭
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupAnimation);

		popupWindow.showAtLocation((View) findViewById(R.id.linearLayout_desc),
				Gravity.CENTER, 0, 0);
		popupWindow.update();

	}

	class LoadBookTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppProgressDialog.show(BookDesc.this);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The query joins COMMENTLIST_URL and idtype, then asks for page 1 for this bookid and
			// modId.
			listComment = SAXMain.readcomment(dataAccess
					.getString("COMMENTLIST_URL")
					+ idtype
					+ "&page=1&id="
					+ book.bookid + "&appModuleId=" + modId);
			// Both results are written to fields here on the background thread, and they are read
			// later on the main thread by onPostExecute and openPopupwin.
			back_drawable = loadImageFromUrl(book.bimage);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			isReturn = true;
			AppProgressDialog.cancel();

			list_comment.setAdapter(new ListCommentAdapter(BookDesc.this,
					listComment, mod.getStyle().getCellStyle()));
			// Called after the new adapter is set, so the height is measured from the rows that
			// are now present.
			Utility.setListViewHeightBasedOnChildren(list_comment);
		}
	}

	/**
	 * Receives the empty message sent from onResume's worker thread, so the adapter is replaced on
	 * the thread that created this handler.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			list_comment.setAdapter(new ListCommentAdapter(BookDesc.this,
					listComment, mod.getStyle().getCellStyle()));
			Utility.setListViewHeightBasedOnChildren(list_comment);
		}
	};

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (isReturn) {
			// Only a resume after the first load starts this thread, which reuses the same comment
			// query as LoadBookTask.
			new Thread(new Runnable() {
				public void run() {
					listComment = SAXMain.readcomment(dataAccess
							.getString("COMMENTLIST_URL")
							+ idtype
							+ "&page=1&id="
							+ book.bookid + "&appModuleId=" + modId);
					handler.sendEmptyMessage(0);
				}
			}).start();
		}

	}

	/**
	 * Opens the URL's content as a stream and decodes it into a Drawable; errors from URL parsing
	 * or from opening the stream are printed and not thrown.
	 */
	public static Drawable loadImageFromUrl(String url) {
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

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
