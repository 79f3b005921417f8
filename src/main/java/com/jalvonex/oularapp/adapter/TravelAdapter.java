/*
 * Fills ListView rows with a travel entry's thumbnail, title, address and publication date. For
 * each row the thumbnail is first looked up as a file under the app's store directory. If no file
 * is found, AsyncImageLoaderPhoto is asked for it, and its callback finds the row again through
 * the ListView by the URL tag. Every image shown passes through API.getRoundedIcon with a radius
 * of 15.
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
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TravelAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private AsyncImageLoaderPhoto asyncImageLoader;
	private  Context con;
	private ArrayList<Travel> 	listJourney = new ArrayList<Travel>();
	private Travel  travel = new Travel();
	
	private String imageUrl;
	private ListView listView;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private DataAccess dataAccess;
	/**
	 * The style's colors are parsed with Color.parseColor, which throws IllegalArgumentException
	 * for a string it cannot read. An unreadable cell style therefore makes construction fail.
	 */
	public TravelAdapter(Context context,ArrayList<Travel> travelItem,AppModuleCellStyle cellStyle,ListView listView){
		this.mInflater = LayoutInflater.from(context);
		this.asyncImageLoader = new AsyncImageLoaderPhoto();
		listJourney = travelItem;
		con = context;
		dataAccess = new DataAccess(con);
		this.cellStyle = cellStyle;
		this.listView = listView;
		backColor 	= Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 	= Color.parseColor(this.cellStyle.getBackgroundColor2());
		titleColor	= Color.parseColor(this.cellStyle.getTitleColor());
		contentColor= Color.parseColor(this.cellStyle.getContentColor());
		dateColor	= Color.parseColor(this.cellStyle.getTimeColor());
	}
	@Override
	public int getCount() {
		return listJourney.size();
	}

	@Override
	public Object getItem(int position) {
		return listJourney.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.travel_adapter,null);
			holder = new ViewHolder();
			holder.Journeyadapter =(LinearLayout) convertView.findViewById(R.id.linear_traveladapter);
			holder.image=(ImageView) convertView.findViewById(R.id.travel_image);
			holder.title=(TextView) convertView.findViewById(R.id.travel_title);
			holder.address=(TextView) convertView.findViewById(R.id.travel_address);
			holder.pubTime=(TextView) convertView.findViewById(R.id.travel_pubtime);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Odd and even positions get different drawables, which gives striped rows. The background
		// is set on every bind because a recycled view keeps the previous row's background.
		if (position % 2 ==1) {
			holder.Journeyadapter.setBackgroundResource(R.drawable.new_bg_odd_postion);
		} else {
			holder.Journeyadapter.setBackgroundResource(R.drawable.new_bg_even_postion);
		}
		travel = listJourney.get(position);
		imageUrl=travel.thumblink;
		if (imageUrl!=null&&!"".equals(imageUrl)) {
			// The tag is set before any load so the callback's findViewWithTag can reach this
			// view. If the view is recycled and retagged with another URL, it no longer matches
			// and the late image is not applied to it.
			holder.image.setTag(imageUrl);
			// The file name is the part of the URL after the last slash. A URL ending in
			// "/pics/b.jpg" is looked up as ".images/b.jpg" under the STORE directory.
			Drawable draw = Drawable.createFromPath(dataAccess.getString("STORE")+".images/"+imageUrl.substring(imageUrl.lastIndexOf("/")+1));
			if (draw!=null) {
				holder.image.setImageBitmap(API.getRoundedIcon(draw,15));
				
			}else{
			Drawable cachedImage = this.asyncImageLoader.loadDrawable(this.con,imageUrl, new AsyncImageLoaderPhoto.ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,String imageUrl) {
									ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
									if (imageViewByTag!=null&&imageDrawable != null) {
										imageViewByTag.setImageBitmap(API.getRoundedIcon(imageDrawable,15));
										}
								}
							});
				// A null return means the loader has no copy yet. The app icon stands in until the
				// callback delivers the downloaded image.
				if (cachedImage==null) {
					Drawable drawable =this.con.getResources().getDrawable(R.drawable.icon);
					holder.image.setImageBitmap(API.getRoundedIcon(drawable,15));
				}else {
					holder.image.setImageBitmap(API.getRoundedIcon(cachedImage,15));					
				}
			}
		} else {
			// No thumbnail: the row shows no image, as a new row does, and no download finds it.
			holder.image.setTag(null);
			holder.image.setImageDrawable(null);
		}
		

		holder.title.setText(travel.title);
		holder.address.setText(travel.address);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		// pubtime holds seconds. Multiplying by 1000 gives the milliseconds that SimpleDateFormat
		// expects, and the result is shown as year-month-day.
		holder.pubTime.setText(format.format(new Long(travel.pubtime)* 1000));
		// These text colors are fixed values applied on each bind, so recycled rows always get
		// them regardless of the cell style.
		holder.title.setTextColor(0xff000000);
		holder.address.setTextColor(0xff575757);
		holder.pubTime.setTextColor(0xff9f9e9c);
		return convertView;
	}
	/**
	 * Caches the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		LinearLayout Journeyadapter;
		ImageView image;
		TextView  title;
		TextView address;
		TextView pubTime;
	}

}
