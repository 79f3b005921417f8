/*
 * Feeds a Gallery with album covers and, as its selection listener, shows the selected album's
 * name in a TextView found in the gallery's view tree. Each cover is first read from a local file
 * named after the last segment of its URL, under the STORE path held by DataAccess. Only when that
 * file gives no drawable does AsyncImageLoaderPhoto fetch the cover. In that case the ImageView is
 * tagged by URL so the callback can find it again in the gallery. Views are reused through a
 * Holder kept in the view tag.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.MusicAlbum;

import java.util.ArrayList;

public class MusicActivityAdapter extends BaseAdapter implements ListAdapter,AdapterView.OnItemSelectedListener{
	
	private Context mContext;
	private DataAccess dataAccess;
	private String imageUrl;
	private AsyncImageLoaderPhoto asyncImageLoader;
	
	
	
	ArrayList<MusicAlbum> musicAlbums;
	int GalleryItemBackground;
	private Gallery gallery;
	private TextView albumname;
	
	
	public MusicActivityAdapter(Context c,ArrayList<MusicAlbum> musicAlbums,Gallery gallery) {
		mContext = c;
		this.dataAccess = new DataAccess(mContext);
		this.asyncImageLoader = new AsyncImageLoaderPhoto();
		this.musicAlbums = musicAlbums;
		this.gallery = gallery;
		// The view is looked up from the gallery's root view, so the album-name view must already
		// be in the same hierarchy when the adapter is built.
		this.albumname = (TextView) gallery.getRootView().findViewById(R.id.albumn_name);

		// 使用styleable变量的obtainStyledAttributes方法设置或获取自定义属性
		TypedArray typedArray = mContext.obtainStyledAttributes(R.styleable.Gallery);
		// Reads the first attribute of the Gallery styleable as a resource id, falling back to 0
		// when it is not set. The call to recycle must come after the value is copied.
		GalleryItemBackground = typedArray.getResourceId(0, 0);
		typedArray.recycle(); // 释放typedArray对象
	}

	public int getCount() {
		return musicAlbums.size();
	}

	public Object getItem(int position) {
		return musicAlbums.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null)
			{
			LayoutInflater inflater =
				(LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.musicactivityadapter, null);
			
			holder = new Holder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView_ItemImage);
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			convertView.setTag(holder);
		}
		else
		{
			
			holder = (Holder)convertView.getTag();
		}

	    imageUrl = musicAlbums.get(position).getAlbumcover();
		// With a null or empty cover URL, a recycled view keeps whatever image it last showed.
		if (imageUrl != null && !"".equals(imageUrl)) {
			
			holder.imageView.setTag(imageUrl);
			// For a URL ending in "/covers/b.jpg" this reads the STORE path followed by
			// ".images/b.jpg". createFromPath gives null when that file is missing or can't be
			// decoded.
			Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE") + ".images/"
					+ imageUrl.substring(imageUrl.lastIndexOf("/") + 1));
			
			if (draw != null) {
				
				holder.imageView.setImageDrawable(draw);
			} else {
				Drawable cachedImage = asyncImageLoader.loadDrawable(mContext, imageUrl,
						new AsyncImageLoaderPhoto.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable, String imageUrl) {
								ImageView imageViewByTag =  (ImageView) gallery.findViewWithTag(imageUrl);
								// The drawable is checked too, so a null result never replaces a
								// cover already shown.
								if (imageViewByTag != null && imageDrawable!=null) {
									
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cachedImage == null) {
					
					// The app icon stands in until the callback delivers the cover.
					holder.imageView.setImageResource(R.drawable.icon);
				} else {
					holder.imageView.setImageDrawable(cachedImage);
				}
			}
		}
		return convertView;
	}
	
	
	static class Holder
	{
		ImageView imageView;
		TextView textView;
	}


	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		albumname.setText(musicAlbums.get(position).getAlbumname());
	}


	public void onNothingSelected(AdapterView<?> parent) {
		
	}

}
