/*
 * Binds a list of Information items to rows that show an image, a title, a summary and a
 * publication time, in colours parsed once from an AppModuleCellStyle. getView reuses rows through
 * a ViewHolder kept in the view tag and shades even and odd rows differently. Each image is
 * resolved in three steps: a file under the stored "STORE" directory, then the loader's cached
 * drawable, then a placeholder icon with a callback that fills in the image later. The callback
 * finds its target by url tag inside the ListView passed in, so that ListView must be the one
 * showing this adapter.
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
import com.jalvonex.oularapp.javabean.Information;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class InformationAdapter extends BaseAdapter {
	private ArrayList<Information> listInformation = new ArrayList<Information>();
	/**
	 * Holds the item of the last row bound; getView overwrites it on every call, so it never
	 * tracks a selection.
	 */
	private Information information = new Information();
	private Context con;
	private String imageUrl;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private LayoutInflater mInflater;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private ListView listView;
	private DataAccess dataAccess;

	/**
	 * The list is kept by reference, so changes to it show only after the adapter is told the data
	 * changed.
	 */
	public InformationAdapter(Context context, ArrayList<Information> list,
			AppModuleCellStyle cell, ListView listview) {
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		listInformation = list;
		con = context;
		cellStyle = cell;
		listView = listview;
		
		// Colours are parsed once here; Color.parseColor throws IllegalArgumentException for any
		// malformed style string, so a bad style fails construction rather than row binding.
		backColor  =  Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
		titleColor =  Color.parseColor(cellStyle.getTitleColor());
		contentColor =Color.parseColor(cellStyle.getContentColor());
		dateColor =Color.parseColor(cellStyle.getTimeColor());
		dataAccess = new DataAccess(con);
	}

	public int getCount() {
		return listInformation.size();
	}

	public Object getItem(int position) {
		return listInformation.get(position);
	}

	public long getItemId(int position) {
		// Ids are the positions themselves, so an item's id shifts when items before it are
		// inserted or removed.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent drops the layout parameters declared on the layout's
			// root.
			convertView = mInflater.inflate(R.layout.information_adapter, null);

			holder = new ViewHolder();
			holder.information_adapter = (LinearLayout) convertView.findViewById(R.id.linear_newsadapter);
			holder.image = (ImageView) convertView.findViewById(R.id.information_image);
			holder.title = (TextView) convertView.findViewById(R.id.information_title);
			holder.summary = (TextView) convertView.findViewById(R.id.information_summary);
			holder.pubTime = (TextView) convertView.findViewById(R.id.information_pubtime);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions get backColor and odd ones backColor2, so position 0 uses backColor and
		// position 3 uses backColor2. The colour is set on every bind so a recycled row never
		// keeps its old shade.
		if (position % 2 == 0) {
			holder.information_adapter.setBackgroundColor(backColor);
		} else {
			holder.information_adapter.setBackgroundColor(backColor2);
		}
		information = listInformation.get(position);

		imageUrl = information.image;
		if (imageUrl != null && !"".equals(imageUrl)) {
			// The tag is set before any lookup so the loader callback can match this ImageView by
			// url.
			holder.image.setTag(imageUrl);
			// Look for a locally stored copy of the image first
			String fileNameandPath=imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
			Drawable draw=Drawable.createFromPath(dataAccess.getString("STORE") +".images/"+fileNameandPath);
			// createFromPath yields null when the file is missing or cannot be decoded, which
			// hands the image over to the loader.
			if( draw!=null){
				holder.image.setImageBitmap(API.getRoundedIcon(draw, 15));
			}else{
				Drawable cachedImage = asyncImageLoader.loadDrawable(con, imageUrl, 
						new AsyncImageLoaderPhoto.ImageCallback() {
					// The drawable is applied only if some view in listView still carries this url
					// as its tag, so a row recycled for another item is left alone.
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null&&imageDrawable!= null) {
							imageViewByTag.setImageBitmap(API.getRoundedIcon(imageDrawable, 15));
						}
					}
				});

				// A null return means nothing is cached yet; the placeholder icon stays until the
				// callback replaces it.
				if (cachedImage == null) {
					holder.image.setImageResource(R.drawable.icon);
				} else {
					holder.image.setImageBitmap(API.getRoundedIcon(cachedImage, 15));
				}
			}
		} else {
			// No image: a recycled row drops its old image and url tag, so no late load lands here.
			holder.image.setTag(null);
			holder.image.setImageDrawable(null);
		}
		holder.title.setText(information.title);

		holder.summary.setText(information.summary);
		// The publication time is shown as stored, after a fixed label prefix.
		holder.pubTime.setText("时间:" + information.pubtime);

		// Text colours are reapplied on each bind, so all rows share the style's colours.
		holder.title.setTextColor(titleColor);
		holder.summary.setTextColor(contentColor);
		holder.pubTime.setTextColor(dateColor);

		return convertView;
	}

	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		LinearLayout information_adapter;
		ImageView image;
		TextView title;
		TextView summary;
		TextView pubTime;
	}

}
