/*
 * Binds Travel items to rows that show only a title, with backgrounds alternating between the two
 * style colours. Rows are recycled through a ViewHolder in the view tag. The travel and imageUrl
 * fields are overwritten on each bind and hold only the item drawn last.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvonex.oularapp.api.AsyncImageLoaderPhoto;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class MeetingAdapter extends BaseAdapter {
	private ArrayList<Travel> listJourney = new ArrayList<Travel>();
	private Travel travel = new Travel();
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

	public MeetingAdapter(Context context, ArrayList<Travel> list,
			AppModuleCellStyle cell, ListView listview) {
		mInflater = LayoutInflater.from(context);
		asyncImageLoader = new AsyncImageLoaderPhoto();
		// The list is kept by reference, so changes to it show only once the adapter is told the
		// data changed.
		listJourney = list;
		con = context;
		cellStyle = cell;
		listView = listview;

		// Both background colours are parsed from the style. An unparseable value throws
		// IllegalArgumentException here.
		backColor = Color.parseColor(cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(cellStyle.getBackgroundColor2());
	}

	public int getCount() {
		return listJourney.size();
	}

	public Object getItem(int position) {
		return listJourney.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.meeting_adapter, null);

			holder = new ViewHolder();
			// The inflated root itself receives the background colour, so meeting_adapter's root
			// must be a LinearLayout or this cast throws ClassCastException.
			holder.Journeyadapter = (LinearLayout) convertView;
			holder.title = (TextView) convertView.findViewById(R.id.travel_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions use backColor and odd ones backColor2, so position 0 gets backColor and
		// position 1 gets backColor2. The colour is reset on each bind for recycled rows.
		if(position%2==0){
			holder.Journeyadapter.setBackgroundColor(backColor);
		}else{
			holder.Journeyadapter.setBackgroundColor(backColor2);
		}
		travel = listJourney.get(position);

		imageUrl = travel.imglink;

		// Only the title is shown; it is set on every bind so a recycled row never keeps an old
		// title.
		holder.title.setText(travel.title);

		return convertView;
	}

	private class ViewHolder {
		LinearLayout Journeyadapter;
		TextView title;
	}

}
