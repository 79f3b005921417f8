/*
 * Supplies a list with one row per News item, showing the title, a source line, the publication
 * date and a shortened plain-text description. Colours come from an AppModuleCellStyle and are
 * parsed once in the constructor, so later changes to the style do not reach the adapter. Rows are
 * inflated once and reused through a ViewHolder kept in the view tag, and their backgrounds
 * alternate by position.
 */
package com.jalvonex.oularapp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.News;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<News> items;
	private int backColor;
	private int backColor2;
	private int titleColor;
	
	private int contentColor;
	private int dateColor;

	private AppModuleCellStyle cellStyle;
	/**
	 * Each style colour must be a string that Color.parseColor accepts, such as "#RRGGBB".
	 * Otherwise the constructor throws IllegalArgumentException.
	 */
	public NewsAdapter(Context context, ArrayList<News> items,AppModuleCellStyle cellStyle) {
		this.mInflater = LayoutInflater.from(context);
		this.items = items;
		this.cellStyle = cellStyle;
		
		backColor=Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2=Color.parseColor(this.cellStyle.getBackgroundColor2());
		titleColor=Color.parseColor(this.cellStyle.getTitleColor());
		contentColor=Color.parseColor(this.cellStyle.getContentColor());
		dateColor=Color.parseColor(this.cellStyle.getTimeColor());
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
	public View getView(int position, View convertView, ViewGroup par) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.newsadapter, null);
			holder = new ViewHolder();
			holder.newsadapter = (LinearLayout) convertView.findViewById(R.id.linear_newsadapter);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.content = (TextView) convertView.findViewById(R.id.news_content);
			holder.description = (TextView) convertView.findViewById(R.id.news_desc);
			holder.pubTime = (TextView) convertView.findViewById(R.id.news_pubtime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		// Even positions, starting at 0, use new_bg_odd_postion and odd ones use
		// new_bg_even_postion.
		if (position % 2 == 0) {
			holder.newsadapter.setBackgroundResource(R.drawable.new_bg_odd_postion);
			
		} else {
			holder.newsadapter.setBackgroundResource(R.drawable.new_bg_even_postion);
		}


		News news = items.get(position);
		
		
		// The &quot; entity is removed outright, not turned into a quote mark.
		holder.title.setText( news.getTitle().replace("&quot;",""));
		
		// The source follows the fixed prefix "来自:" ("from:").
		holder.description.setText("来自:"+news.getSource());
		holder.pubTime.setText(news.getPubDate());
		// API.clearHTML is applied to the description here and again below. The text set in the
		// branch below is what the row ends up showing.
		holder.content.setText(API.clearHTML(news.getDescription()));
		
		// The length check and the cut both use the cleaned text. Descriptions shorter than 4
		// characters are shown whole. Otherwise the first two cleaned characters are dropped, so
		// "abcdef" shows as "cdef".
		if(API.clearHTML(news.getDescription()).length()<4)
		{
			Spanned Contents = Html.fromHtml(API.clearHTML(news.getDescription()));
			holder.content.setText(Contents);
		}else
		{
			// The cleaned text goes through Html.fromHtml again, so any markup or entities still
			// in it are rendered rather than shown raw.
			Spanned Contents = Html.fromHtml(API.clearHTML(news.getDescription()).substring(2));
			holder.content.setText(Contents);
		}

		
		holder.title.setTextColor(titleColor);
		holder.content.setTextColor(contentColor);
		// The source line uses a fixed grey rather than a colour from the cell style.
		holder.description.setTextColor(0xFF9F9E9C); 
		holder.pubTime.setTextColor(dateColor);

		return convertView;
	}

	private class ViewHolder {
		LinearLayout newsadapter;
		TextView title;
		TextView content;
		TextView description;
		TextView pubTime;
		
	}
}
