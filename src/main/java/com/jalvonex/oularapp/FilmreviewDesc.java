/*
 * Shows one film review passed as the Serializable "bean" extra: a shortened title, time, author
 * and text with "<br/>" tags removed, each coloured from the module's cell style. The review image
 * is read from a local file under the STORE setting's ".images/" folder when a non-empty copy
 * exists, and otherwise through AsyncImageLoaderPhoto. LoadFilmreviewDescTask can fetch a review
 * by id from the "FILMREVIEW_DESC" setting and fill the same views from the first result.
 */
package com.jalvonex.oularapp;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Filmreview;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;
import com.jalvonex.sax.SAXMain;

import java.io.File;
import java.util.ArrayList;

public class FilmreviewDesc extends DescBaseActivity
{

	private TextView filmreview_author;
	private TextView filmreview_time;
	private TextView filmereview_message;
	private WebView webview;
	private ImageView filmereview_icon;
	private AppModuleCellStyle cellStyle;
	private Filmreview filmreview;
	private LinearLayout linear_other;

	private AsyncImageLoaderPhoto asyncImageLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
MobclickAgent.onError(this);
		// The layout is added before findViews, which looks up views inside it.
		addContentView(R.layout.filmreview_desc);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		frame_Bottom.setVisibility(View.GONE);
		findViews();
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			cellStyle = mod.getStyle().getCellStyle();
			filmreview = (Filmreview) bundle.getSerializable("bean");
			// Titles over 8 characters keep their first 6 plus "..."; "Midnight Garden" (15)
			// becomes "Midnig...", while an 8-character title stays whole.
			text_title.setText((filmreview.title.length() > 8 ? filmreview.title.subSequence(0, 6) + "..." : filmreview.title));
			filmreview_time.setText(filmreview.pubtime);
			filmreview_author.setText(filmreview.author);
			filmereview_message.setText(filmreview.content.replace("<br/>", ""));
			// Color.parseColor throws IllegalArgumentException unless the style string is a colour
			// such as "#RRGGBB".
			filmreview_time.setTextColor(Color.parseColor(cellStyle.getTimeColor()));
			filmreview_author.setTextColor(Color.parseColor(cellStyle.getTitleColor()));
			filmereview_message.setTextColor(Color.parseColor(cellStyle.getContentColor()));
			if (filmreview.icon != null && !"".equals(filmreview.icon))
				init(filmreview.icon);
		}
		linear_center.setBackgroundColor(Color.parseColor("#FFFFFF"));
	}

	private void init(String imageUrl)
	{
		// The cache file name is the part after the last "/", so "img/p/a.jpg" maps to the file
		// ".images/a.jpg" under STORE.
		String imageName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		File tmpFile = new File(dataAccess.getString("STORE") + ".images/" + imageName);
		// no usable cached copy: load the image asynchronously
		if ((!tmpFile.exists() && !tmpFile.isDirectory()) || tmpFile.length() == 0)
		{
			// A zero-length cached file counts as missing. loadDrawable's return value is shown
			// right away, or the default icon if it is null, and the callback sets whatever
			// drawable it later receives.
			Drawable cacheImage_desc = asyncImageLoader.loadDrawable(this, imageUrl, new AsyncImageLoaderPhoto.ImageCallback()
			{
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl)
				{
					filmereview_icon.setImageDrawable(imageDrawable);
				}
			});
			if (cacheImage_desc == null)
				filmereview_icon.setImageResource(R.drawable.icon);
			else
				filmereview_icon.setImageDrawable(cacheImage_desc);
		}
		else
			filmereview_icon.setImageDrawable(Drawable.createFromPath(tmpFile.toString()));
	}

	/**
	 * 找到页面所有组件
	 */
	private void findViews()
	{
		filmreview_author = (TextView) findViewById(R.id.filmreview_desc_author);
		filmreview_time = (TextView) findViewById(R.id.filmreview_desc_time);
		filmereview_message = (TextView) findViewById(R.id.filmreview_desc_message);
		filmereview_icon = (ImageView) findViewById(R.id.filmreview_desc_image);
	}

	/**
	 * 设置监听器
	 */
	private void setListeners()
	{
	}

	/**
	 * Shows the progress dialog before the fetch and closes it afterwards. A non-null result must
	 * hold at least one review, because get(0) is read without a size check.
	 */
	class LoadFilmreviewDescTask extends AsyncTask<String, Void, ArrayList<Filmreview>>
	{

		@Override
		protected ArrayList<Filmreview> doInBackground(String... params)
		{
			return SAXMain.readFilmreview(dataAccess.getString("FILMREVIEW_DESC") + params[0] + "&appModuleId=" + modId);
		}

		@Override
		protected void onPreExecute()
		{
			AppProgressDialog.show(FilmreviewDesc.this);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(ArrayList<Filmreview> result)
		{
			AppProgressDialog.cancel();
			if (result != null)
			{
				// Uses the first parsed review and repeats onCreate's view filling, including the
				// image lookup through init.
				Filmreview filmreview = result.get(0);
				filmreview_time.setText(filmreview.pubtime);
				filmreview_author.setText(filmreview.author);
				filmereview_message.setText(filmreview.content.replace("<br/>", ""));
				filmreview_time.setTextColor(Color.parseColor(cellStyle.getTimeColor()));
				filmreview_author.setTextColor(Color.parseColor(cellStyle.getTitleColor()));
				filmereview_message.setTextColor(Color.parseColor(cellStyle.getContentColor()));
				if (filmreview.icon != null && !"".equals(filmreview.icon))
					init(filmreview.icon);
			}
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Pause and resume are reported to MobclickAgent along with the lifecycle calls.
	 */
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
