/*
 * Supplies PhotoAlbum images to a CusGallery, building a new CusImageView on every call instead of
 * reusing convertView. A cell first tries the full image from the local images folder through
 * BitmapUtil. Otherwise it asks AsyncImageLoaderPhoto and finds the cell by its URL tag when the
 * image arrives. The static DataSet.isLoad flag is set false after a local hit and after starting
 * a request, and set true whenever a load callback runs.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.common.image.BitmapUtil;
import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.views.CusGallery;
import com.jalvonex.oularapp.views.CusImageView;

import java.util.ArrayList;

public class GalleryPhotoAdapter extends ArrayAdapter<PhotoAlbum> {
	private LayoutInflater inflater;
	/**
	 * Reassigned on every getView call; the callback never reads it and finds its view by tag
	 * instead.
	 */
	CusImageView view = null;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private Context mContext;
	private CusGallery gallery;
	Holder holder;
	ArrayList<PhotoAlbum> item;
	Bitmap bmp;
	private DataAccess dataAccess;

	public GalleryPhotoAdapter(Activity activity, ArrayList<PhotoAlbum> photos,
			CusGallery gallery) {
		super(activity, 0, photos);
		mContext = activity;
		dataAccess=new DataAccess(mContext);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		inflater = activity.getLayoutInflater();
		this.gallery = gallery;
		this.mContext = activity;
		this.item = photos;
	}

	static class Holder {

		ImageView imageView;
		ProgressBar progressbar;

	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call allocates a fresh view.
		view = new CusImageView(mContext);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		PhotoAlbum imageAndText = getItem(position);
		String imageUrl = imageAndText.imgLink;
		view.setTag(imageUrl);
		// The substring index comes from imageUrl, which is the same string as
		// item.get(position).imgLink, so the file name is the part after the last "/".
		bmp = BitmapUtil.getBitmapByPath(dataAccess.getString("STORE") + ".images/" + item.get(position).imgLink.substring(imageUrl.lastIndexOf("/")+1));
		if(bmp!=null){
			DataSet.isLoad = false;
			view.setImageBitmap(bmp);
		}else{
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					mContext, imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageUrl) {
							CusImageView taggedView = (CusImageView) gallery
									.findViewWithTag(imageUrl);
							// Set true on every callback, even when the drawable is null or the
							// view is gone.
							DataSet.isLoad = true;
							if (taggedView != null && imageDrawable != null) {
								taggedView
										.setLayoutParams(new Gallery.LayoutParams(
												Gallery.LayoutParams.FILL_PARENT,
												Gallery.LayoutParams.FILL_PARENT));

								taggedView.setImageBitmap(drawableToBitmap(imageDrawable));
							}
						}
					});
			// Read as false from here until a callback arrives.
			DataSet.isLoad = false;
			if (cachedImage == null) {
				// The placeholder is set as the background, so a later setImageBitmap draws over
				// it rather than replacing it.
				view.setBackgroundResource(R.drawable.img_load);
			} else {
				view.setImageBitmap(drawableToBitmap(cachedImage));
			}
		}
		return view;
	}

	/**
	 * A null drawable gives a null bitmap; any drawable that is not a BitmapDrawable throws
	 * ClassCastException.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		if (drawable != null) {
			BitmapDrawable bd = (BitmapDrawable) drawable;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}
}
