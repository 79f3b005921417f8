/*
 * Binds a list of CommentSina entries to rows built from the show_list_comment layout, caching
 * each row's views in a holder kept as the row's tag. The constructor parses every style color
 * once, and getView then applies them: rows alternate between two background colors by position,
 * and the name and content each get their own text color. Content text runs through the shared
 * smiley parser before display. Stored times are in seconds and are shown as date-time strings.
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

import com.jalvonex.oularapp.api.SmileyParser;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.javabean.CommentSina;
import com.jalvonex.oularapp.lib.style.AppModuleCellStyle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentSinaAdapter extends BaseAdapter{
	private LayoutInflater		mInflater;
	private CommentSina			comment;
	/**
	 * Shared by all getView calls; each call points it at the holder of the row it is binding
	 * before using it, so it only ever reflects the last bound row.
	 */
	private ViewHolder			holder;
	private ArrayList<CommentSina> items;
	private AppModuleCellStyle cellStyle;
	private int titleColor;
	private int contentColor;
	private int dateColor;
	private int backColor;
	private int backColor2;
	SmileyParser parser;
	private Context con;
	private class ViewHolder {
		LinearLayout linear_show_list;
		TextView title;
		TextView content;
		TextView time;
	}
	
	public CommentSinaAdapter(Context context,ArrayList<CommentSina> it,AppModuleCellStyle cell) {
		this.mInflater = LayoutInflater.from(context);
		this.items = it;
		this.con = context;
		this.cellStyle = cell;
		// Color.parseColor throws IllegalArgumentException for a string it cannot read, so all
		// five style colors must be valid color strings or construction fails.
		backColor = Color.parseColor(this.cellStyle.getBackgroundColor());
		backColor2 = Color.parseColor(this.cellStyle.getBackgroundColor2());
		titleColor = Color.parseColor(this.cellStyle.getUserNameColor());
		contentColor = Color.parseColor(this.cellStyle.getUserContentColor());
		dateColor = Color.parseColor(this.cellStyle.getTimeColor());
		// The parser is initialised with this context before the shared instance is fetched for
		// use in getView.
		SmileyParser.init(con);
		parser = SmileyParser.getInstance();
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup par) {
		//根据position获得对应的对象
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.show_list_comment, null);
			holder = new ViewHolder();
			holder.linear_show_list = (LinearLayout)convertView.findViewById(R.id.show_list_comment);
			holder.title = (TextView)convertView.findViewById(R.id.show_list_comment_name);
			holder.content = (TextView)convertView.findViewById(R.id.show_list_comment_content);
			holder.time = (TextView)convertView.findViewById(R.id.show_list_comment_time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Even positions get backColor and odd ones backColor2, so positions 0 and 2 match while 1
		// differs. The color is set on every bind because a recycled row still carries the color
		// of its previous position.
		if(position%2 == 0){
			holder.linear_show_list.setBackgroundColor(backColor);
		}else{
			holder.linear_show_list.setBackgroundColor(backColor2);
		}
		comment = items.get(position);
		holder.title.setText(comment.name);
		holder.title.setTextColor(titleColor);
		holder.content.setText(parser.addSmileySpans(comment.content));
		holder.content.setTextColor(contentColor);
		// time is in seconds
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The seconds value is multiplied by 1000 to get epoch milliseconds, so 60 becomes 60000,
		// one minute after the epoch. SimpleDateFormat formats it in the device's default time
		// zone.
		holder.time.setText(sdf.format(new Date(new Long(comment.time)*1000)).toString());
		holder.time.setTextColor(dateColor);
		return convertView;
	}
}
