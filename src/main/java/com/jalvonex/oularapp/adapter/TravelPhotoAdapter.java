/*
 * Shows the thumbnails of TravelPhoto items in a GridView or ListView, with a progress bar in each
 * cell until its image is available. ArrayAdapter provides item storage and counting. getView tags
 * each image view with its thumbnail URL and asks AsyncImageLoaderPhoto for the image, and the
 * loader's callback finds the cell by that tag to set the image and hide the bar.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.javabean.TravelPhoto;

import java.util.ArrayList;

/**
 * 旅游作品中的图片列表
 */
public class TravelPhotoAdapter extends ArrayAdapter<TravelPhoto> {
	PhotoAlbum photo;
	ArrayList<TravelPhoto> photos;
	/**
	 * 异步下载图片
	 */
	private AsyncImageLoaderPhoto asyncImageLoader;
	private Context context;
	/**
	 * GridView or ListView
	 */
	private AbsListView listView;

	private LayoutInflater inflater;

	public TravelPhotoAdapter(Activity activity, ArrayList<TravelPhoto> photos,
			AbsListView listView) {
		// The resource id of 0 is never used, because getView inflates its own layout instead of
		// relying on ArrayAdapter's default view.
		super(activity, 0, photos);
		this.listView = listView;
		this.asyncImageLoader = new AsyncImageLoaderPhoto();
		this.inflater = activity.getLayoutInflater();
		this.context = activity;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup arg2) {
		Holder holder;
		if (view == null) {
			view = inflater.inflate(R.layout.album_image, null);

			holder = new Holder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.imageView_album_ItemImage);
			holder.progressbar=(ProgressBar) view.findViewById(R.id.progressbar_loading_image);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		TravelPhoto imageAndText = getItem(position);

		String imageUrl = imageAndText.thumblink;
		holder.imageView.setTag(imageUrl);
		// The callback hides the progress bar of the holder captured here. The image itself goes
		// to whichever view carries the URL tag when the download finishes.
		final Holder callbackHolder = holder;

		Drawable cachedImage = this.asyncImageLoader.loadDrawable(
				this.context, imageUrl,
				new AsyncImageLoaderPhoto.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null&&imageDrawable != null) {
							// 下载完图片，看不见进度条
							callbackHolder.progressbar.setVisibility(View.GONE);
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});

		// With no cached copy the bar stays visible, and the callback completes the cell later.
		if (cachedImage == null) {
			holder.progressbar.setVisibility(View.VISIBLE);
		} else {
			// 隐藏进度条
			holder.progressbar.setVisibility(View.GONE);
			holder.imageView.setImageDrawable(cachedImage);
		}

		return view;
	}

	static class Holder {
		ImageView imageView;
		ProgressBar progressbar;
	}

}
