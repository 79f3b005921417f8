/*
 * Supplies the cells of a CusGallery that shows FansWallPhoto entries. Each cell first tries the
 * full image from the local images folder, named after the last path segment of imglink. If that
 * fails, it asks AsyncImageLoaderPhoto for the image and meanwhile shows the locally stored
 * thumbnail. The loader's callback finds the cell by its URL tag in the gallery.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.oularapp.views.CusGallery;

import java.util.ArrayList;

public class GalleryFansPhotoAdapter extends ArrayAdapter<FansWallPhoto> {
	private LayoutInflater inflater;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private Context mContext;
	private CusGallery gallery;
	/**
	 * Shared across calls and valid only during a single getView.
	 */
	Holder holder;
	ArrayList<FansWallPhoto> item;
	private FrameLayout frame_album;
	private DataAccess dataAccess;

	public GalleryFansPhotoAdapter(Activity activity, ArrayList<FansWallPhoto> photos,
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.galleryadapter, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView_ItemImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		FansWallPhoto imageAndText = getItem(position);
		String imageUrl = imageAndText.imglink;
		// The tag is what the callback's gallery.findViewWithTag matches, so a recycled cell that
		// now shows another URL is skipped.
		holder.imageView.setTag(imageUrl);
		
		// imglink must be non-null; without a "/", lastIndexOf gives -1 and the whole link is used
		// as the file name.
		Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE") + ".images/" + imageUrl.substring(imageUrl.lastIndexOf("/")+1));
		if (draw != null) {
			holder.imageView.setImageDrawable(draw);
		} else {
			Drawable cachedImage = asyncImageLoader.loadDrawable(
					mContext, imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,	String imageUrl) {
							ImageView imageViewByTag = (ImageView) gallery
									.findViewWithTag(imageUrl);
							// Null when the cell is no longer in the gallery or the download
							// failed.
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			if (cachedImage == null) {
				// Shows the local thumbnail, named after thumblink's last segment, while the full
				// image loads; a missing file gives null and an empty cell.
				holder.imageView.setImageDrawable(Drawable.createFromPath(dataAccess.getString("STORE") + ".images/" + item.get(position).thumblink.substring(item.get(position).thumblink.lastIndexOf("/")+1)));
			} else {
				holder.imageView.setImageDrawable(cachedImage);
			}
		}
		return convertView;
	}
}
