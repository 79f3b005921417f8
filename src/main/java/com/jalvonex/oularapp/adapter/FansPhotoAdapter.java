/*
 * Fills a grid with thumbnails of FansWallPhoto entries, each cell holding an image and a progress
 * bar. The thumbnail URL is set as the image view's tag. When the async loader finishes, its
 * callback looks the view up by that tag inside the grid, so the drawable lands on whichever cell
 * now shows that URL. ArrayAdapter provides the count and items from the same list passed to the
 * constructor.
 */
package com.jalvonex.oularapp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.FansWallPhoto;

import java.util.ArrayList;

public class FansPhotoAdapter extends ArrayAdapter<FansWallPhoto>{
	private ArrayList<FansWallPhoto> fansPhotos = new ArrayList<FansWallPhoto>();
	private GridView gridView;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private LayoutInflater inflater;
	private Context context;
    SmileyParser parser;
	public FansPhotoAdapter(Activity activity,
			ArrayList<FansWallPhoto> fansphotos, GridView gridview) {
		// Resource id 0 is passed because getView inflates its own layout; the superclass keeps
		// the list for getCount and getItem.
		super(activity, 0, fansphotos);
        this.gridView = gridview;
        this.asyncImageLoader = new AsyncImageLoaderPhoto();
        this.inflater = activity.getLayoutInflater();
        this.context = activity;
        fansPhotos = fansphotos;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_image, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView_album_ItemImage);
			holder.progressbar = (ProgressBar) convertView.findViewById(R.id.progressbar_loading_image);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String imageUrl = fansPhotos.get(position).thumblink;
		// A recycled cell receives the new URL as its tag, so a callback for its old URL no longer
		// finds it through findViewWithTag.
		holder.imageView.setTag(imageUrl);
		final Holder holder1 = holder;
        Drawable cachedImage = asyncImageLoader.loadDrawable(context,imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
            public void imageLoaded(Drawable imageDrawable,String imageUrl) {
                    ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
                    if (imageViewByTag != null && imageDrawable != null) {
					// The bar is hidden only when a view with the URL tag is still in the grid and
					// a drawable arrived.
					holder1.progressbar.setVisibility(View.GONE);
                            imageViewByTag.setImageDrawable(imageDrawable);
					}
            }
        });

        // A null result shows the progress bar while loading runs; a cached drawable is shown
        // right away and the bar hidden. Both branches set visibility because a recycled cell
        // keeps its earlier state.
        if (cachedImage == null) {
			holder.progressbar.setVisibility(View.VISIBLE);
        } else {
			holder.progressbar.setVisibility(View.GONE);
            holder.imageView.setImageDrawable(cachedImage);
		}
		return convertView;
	};
	static class Holder{
		ProgressBar progressbar;
		ImageView imageView;
	}

}
