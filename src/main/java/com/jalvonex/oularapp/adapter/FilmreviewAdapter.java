/*
 * Binds Filmreview items to rows that show title, author, summary and time over alternating
 * background colours. The icon is looked up first as a local file in the stored images folder,
 * named after the last path segment of its URL. If that file is missing, the icon is requested
 * through AsyncImageLoaderPhoto. The loader's callback finds the row by the URL tag on its
 * ImageView inside the given ListView, so a late image lands only on a row that still shows that
 * URL. Every icon is drawn rounded with a radius of 15 through API.getRoundedIcon.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.Filmreview;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class FilmreviewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Filmreview> items;
	/**
	 * Overwritten on every getView call; the callback relies on its own imageUrl argument, not on
	 * this field.
	 */
	private String image_url;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private Context con;
	/**
	 * Searched by tag when a downloaded icon arrives.
	 */
	private ListView listView;
	private DataAccess dataAccess;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;

	public FilmreviewAdapter(Context context, ArrayList<Filmreview> it, AppModuleCellStyle cell, ListView listview) {
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		this.items = it;
		this.con = context;
		dataAccess = new DataAccess(con);
		this.listView = listview;
		cellStyle = cell;
		backColor = Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup par) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.adapter_filmreview, null);
			holder = new ViewHolder();
			holder.adapter = (LinearLayout) convertView.findViewById(R.id.filmreview_adapter);
			holder.image = (ImageView) convertView.findViewById(R.id.filmreview_image);
			holder.title = (TextView) convertView.findViewById(R.id.filmreview_title);
			holder.username = (TextView) convertView.findViewById(R.id.filmreview_username);
			holder.message = (TextView) convertView.findViewById(R.id.filmreview_message);
			holder.time = (TextView) convertView.findViewById(R.id.filmreview_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position % 2 == 0) {
			holder.adapter.setBackgroundColor(backColor);
		} else {
			holder.adapter.setBackgroundColor(backColor2);
		}
		Filmreview mNew = items.get(position);
		image_url = mNew.icon;
		// The tag is set before loading so the callback's findViewWithTag matches only a row still
		// bound to this URL; a recycled row tagged with another URL gets no stale image.
		holder.image.setTag(image_url);
		// A null or empty icon clears the image a recycled row had.
		if (image_url != null && !"".equals(image_url)) {
			// The file name is the part after the last "/", so a URL ending in "/pics/x.png" gives
			// "x.png". With no "/" at all, lastIndexOf returns -1 and the whole string is used.
			Drawable draw = Drawable.createFromPath(
					dataAccess.getString("STORE") + ".images/" + image_url.substring(image_url.lastIndexOf("/") + 1));
			if (draw != null) {
				holder.image.setImageBitmap(API.getRoundedIcon(draw, 15));
			} else {
				// A non-null return is an image already held by the loader; null means the
				// callback will supply the image later.
				Drawable cachedImage = asyncImageLoader.loadDrawable(con, image_url,
						new AsyncImageLoaderPhoto.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
								// Null when the row has scrolled away or been re-tagged, in which
								// case the image is dropped.
								if (imageViewByTag != null && imageDrawable != null) {
									imageViewByTag.setImageBitmap(API.getRoundedIcon(imageDrawable, 15));
								}
							}
						});
				if (cachedImage == null) {
					// The app icon stands in until the download arrives.
					holder.image.setImageResource(R.drawable.icon);
				} else {
					holder.image.setImageBitmap(API.getRoundedIcon(cachedImage, 15));
				}
			}
		} else {
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(mNew.title);
		holder.username.setText(mNew.author);
		holder.message.setText(mNew.summary);
		holder.time.setText(mNew.pubtime);
		return convertView;
	}

	private class ViewHolder {
		LinearLayout adapter;
		ImageView image;
		TextView title;
		TextView username;
		TextView message;
		TextView time;
	}
}
