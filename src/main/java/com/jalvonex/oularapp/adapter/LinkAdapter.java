/*
 * Shows Link items as rows with the link name. Rows alternate between two background colours, and
 * all use one title colour, all taken from the AppModuleCellStyle. The colours are parsed once in
 * the constructor, and a ViewHolder in each row's tag avoids repeated lookups when rows are
 * recycled.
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
import com.jalvonex.oularapp.javabean.Link;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

/**
 * 友情链接列表适配器，每行显示链接名称
 */
public class LinkAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Link> items;
	private AppModuleCellStyle cellStyle;
	private int backColor;
	private int backColor2;
	private int titleColor;

	public LinkAdapter(Context context, ArrayList<Link> items, AppModuleCellStyle cellStyle) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
		this.cellStyle = cellStyle;

		// Color.parseColor throws IllegalArgumentException on text it cannot parse, so a bad style
		// makes the constructor fail.
		backColor = Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(this.cellStyle.getBackgroundColor2());
		titleColor = Color.parseColor(this.cellStyle.getTitleColor());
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
			convertView = mInflater.inflate(R.layout.adapter_link, null);
			holder = new ViewHolder();
			holder.adapter = (LinearLayout) convertView.findViewById(R.id.link_adapter);
			holder.name = (TextView) convertView.findViewById(R.id.link_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Even positions get backColor and odd ones backColor2. Both branches set a colour because
		// a recycled row may still carry the other one.
		if (position % 2 == 0) {
			holder.adapter.setBackgroundColor(backColor);
		} else {
			holder.adapter.setBackgroundColor(backColor2);
		}
		Link link = items.get(position);
		holder.name.setText(link.linkname);
		holder.name.setTextColor(titleColor);
		return convertView;
	}

	/**
	 * Caches the row layout and its text view; it is stored as the row's tag.
	 */
	private class ViewHolder {
		LinearLayout adapter;
		TextView name;
	}
}
