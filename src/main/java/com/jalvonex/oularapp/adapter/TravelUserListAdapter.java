/*
 * Binds TravelUser entries to list rows that show a user name above its content text. A ViewHolder
 * reuses row views so child lookups happen only when a row is first inflated.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.TravelUser;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class TravelUserListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<TravelUser> 	items ;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;
	private int contentColor;
	private int timeColor;

	/**
	 * Each style color is parsed with Color.parseColor, which throws IllegalArgumentException on a
	 * string it cannot read, so an unreadable style makes construction fail. The list is held by
	 * reference, not copied, so getCount and getItem read whatever the caller's list contains at
	 * the time.
	 */
	public TravelUserListAdapter(Context context,ArrayList<TravelUser> travelUser,AppModuleCellStyle cellStyle) {
		this.mInflater = LayoutInflater.from(context);
		this.items = travelUser;
		this.cellStyle = cellStyle;
		backColor 	= Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 	= Color.parseColor(this.cellStyle.getBackgroundColor2());
		titleColor	= Color.parseColor(this.cellStyle.getTitleColor());
		contentColor= Color.parseColor(this.cellStyle.getContentColor());
		timeColor	= Color.parseColor(this.cellStyle.getTimeColor());
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = this.mInflater.inflate(R.layout.travel_user_item,null);
			holder = new ViewHolder();
			holder.adapter_travel =(LinearLayout) convertView.findViewById(R.id.linear_travel_user_item);
			holder.username=(TextView) convertView.findViewById(R.id.travel_item_username);
			holder.content=(TextView) convertView.findViewById(R.id.travel_item_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Colors and the 16 sp name size are set on every bind, so rows look the same whether
		// newly inflated or recycled. None of these values come from the cell style.
		holder.username.setTextColor(0xff484848);
		holder.username.setTextSize(16);
		holder.content.setTextColor(0xff727272);
		TravelUser travelUser = items.get(position);
		holder.username.setText(travelUser.username);
		holder.content.setText(travelUser.content);
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	private class ViewHolder {
		LinearLayout adapter_travel;
		TextView username;
		TextView content;
		
	}

}
