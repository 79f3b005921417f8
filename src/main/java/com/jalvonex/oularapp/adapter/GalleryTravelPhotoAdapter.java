/*
 * Supplies TravelPhoto images to a CusGallery, building a new CusImageView on every call. The full
 * image is decoded from the local images folder at half size. If that file is missing, the image
 * is requested from AsyncImageLoaderPhoto, whose callback draws straight into the view it
 * captured. While the download is pending, the cell shows the locally stored thumbnail if it
 * exists.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.TravelPhoto;
import com.jalvonex.oularapp.views.CusGallery;
import com.jalvonex.oularapp.views.CusImageView;

import java.util.ArrayList;

public class GalleryTravelPhotoAdapter extends ArrayAdapter<TravelPhoto> {
	private LayoutInflater inflater;
	CusImageView view = null;
	private AsyncImageLoaderPhoto asyncImageLoader=new AsyncImageLoaderPhoto();
	private Context mContext;
	private CusGallery gallery;
	Holder holder;
	ArrayList<TravelPhoto> item;
	/**
	 * Overwritten on every getView call.
	 */
	Bitmap bmp;
	private DataAccess dataAccess;
	private FrameLayout frame_album;

	public GalleryTravelPhotoAdapter(Activity activity, ArrayList<TravelPhoto> photos,
			CusGallery gallery) {
		super(activity, 0, photos);
		inflater = activity.getLayoutInflater();
		this.gallery = gallery;
		this.mContext = activity;
		this.item = photos;
		dataAccess=new DataAccess(mContext);
	}

	static class Holder {
		ImageView imageView;
		ProgressBar progressbar;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is built on every call; the loader's callback draws into this one.
		final CusImageView view = new CusImageView(mContext);
		view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		TravelPhoto imageAndText = getItem(position);
		String imageUrl = imageAndText.imglink;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// inSampleSize 2 halves each dimension; for example, a 2000×1500 file decodes to 1000×750,
		// a quarter of the pixels.
		opts.inSampleSize = 2;
		// imageUrl and item.get(position).imglink are the same string, so the file name is the
		// part after the last "/"; decodeFile returns null when that file is missing.
		bmp = BitmapFactory.decodeFile(dataAccess.getString("STORE") + ".images/" + item.get(position).imglink.substring(imageUrl.lastIndexOf("/")+1), opts);
		if(bmp!=null){
			view.setImageBitmap(bmp);
		}else{
			Drawable cachedImage = asyncImageLoader.loadDrawable(mContext, imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,	String imageUrl) {
					// A failed download gives null and leaves the view as it is.
					if (imageDrawable != null) {
						view.setImageBitmap(drawableToBitmap(imageDrawable));
					}
				}
			});
			// Null means the download is pending, so the local thumbnail stands in for now.
			if (cachedImage == null) {
				String thumbUrl = item.get(position).thumblink;
				// A missing thumbnail file gives null, and the view then stays blank until the
				// callback fills it.
				Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE") + ".images/" + thumbUrl.substring(thumbUrl.lastIndexOf("/")+1));
				if (draw != null) {
					view.setImageBitmap(drawableToBitmap(draw));
				}
			} else {
				view.setImageBitmap(drawableToBitmap(cachedImage));
			}
		}
		return view;
	}

	/**
	 * There is no null check and the drawable is cast to BitmapDrawable; every caller here passes
	 * only a drawable it has already checked for null.
	 */
	public Bitmap drawableToBitmap(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		Bitmap bm = bd.getBitmap();
		return bm;
	}
}
