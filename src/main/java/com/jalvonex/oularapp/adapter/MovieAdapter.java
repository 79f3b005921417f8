/*
 * Supplies a ListView with one row per Movie, showing a poster, the name, a name/cast/date line
 * and a star rating. Each row is inflated once and then reused through a ViewHolder stored in the
 * view's tag. Posters come from AsyncImageLoaderPhoto. The ImageView is tagged with the image URL,
 * and the callback looks up the view by that tag in the ListView, so it only paints a row that
 * still shows that URL.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Movie;

import java.util.ArrayList;

public class MovieAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Movie> items;
	/**
	 * Both fields hold whatever the latest getView call set. They carry no state from one row to
	 * the next.
	 */
	private Movie movie;
	private ViewHolder holder;
	private Context context;
	private ListView listView;
	private AsyncImageLoaderPhoto asyncImageLoader;

	public MovieAdapter(Context context, ListView listView, ArrayList<Movie> items) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoaderPhoto();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_content, null);
			holder = new ViewHolder();
			holder.adapter_content = (LinearLayout) convertView.findViewById(R.id.adapter_content);
			holder.image = (ImageView) convertView.findViewById(R.id.imageview_adapter_content);
			holder.title = (TextView) convertView.findViewById(R.id.textview_adpater_content_title);
			holder.content = (TextView) convertView.findViewById(R.id.textview_adpater_content_middle);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar_adapter_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		movie = items.get(position);
		// Tagging with the URL lets the callback match this view. Once the row is recycled for
		// another movie its tag changes, so a late image for the old URL no longer finds it.
		holder.image.setTag(movie.image);
		Drawable cachedImage = asyncImageLoader.loadDrawable(context, movie.image, new AsyncImageLoaderPhoto.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
				}
			}
		});
		// A null result means there is no image yet, so the placeholder shows until the callback
		// supplies one.
		if (cachedImage == null) {
			holder.image.setImageResource(R.drawable.pic_bg);
		} else {
			holder.image.setImageDrawable(cachedImage);

		}

		// Odd positions get desc_back1 and even ones get desc_back2, which alternates the row
		// backgrounds.
		if (position % 2 == 1) {
			holder.adapter_content.setBackgroundResource(R.drawable.desc_back1);
		} else {
			holder.adapter_content.setBackgroundResource(R.drawable.desc_back2);
		}

		holder.title.setText(movie.name);
		holder.content.setText(movie.name + "/" + movie.cast + "/" + movie.pubdate);
		// The rating string is parsed and halved to fit the bar, so "8.6" becomes 4.3 stars. Text
		// that is not a number makes parseFloat throw NumberFormatException.
		holder.ratingBar.setRating(Float.parseFloat(movie.rating) / 2);

		holder.title.setTextColor(0xff4b4f54);
		holder.content.setTextColor(0xff575757);

		return convertView;
	}

	private class ViewHolder {
		LinearLayout adapter_content;
		ImageView image;
		TextView title;
		TextView content;
		RatingBar ratingBar;
	}
}
